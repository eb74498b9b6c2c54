/*
 * Runs work either on a shared background thread pool or on the main thread. For the main thread
 * it posts to a Handler bound to the main Looper, which is created on first use and shared by the
 * immediate and delayed variants.
 */
package com.prilaren.xefx.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtil {

    /**
     * A SynchronousQueue holds no tasks, so each task goes to an idle thread or to a new one, up
     * to Integer.MAX_VALUE threads; threads beyond the four core ones end after 3 seconds idle.
     */
    private static ExecutorService backgroundExecutor = new ThreadPoolExecutor(4, Integer.MAX_VALUE,
            3L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());

    public static void runInBackground(Runnable runnable) {
        backgroundExecutor.execute( runnable );
    }

    private static Handler mainHandler;

    public static void runOnMainDelayed(final Runnable runnable, final long delay) {
        // Whichever main-thread method runs first creates the Handler.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(runnable, delay);
    }

    public static void runOnMain(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }
    
}
