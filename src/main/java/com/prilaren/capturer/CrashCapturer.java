/*
 * Routes crashes to an app-supplied collector. install stores the collector, installs the Java
 * uncaught-exception handler, initializes the native capturer and hands both the same listener. On
 * a crash, that listener starts collection on a new thread and holds the crashing thread for
 * timeoutMillis before crash handling continues.
 */
package com.prilaren.capturer;

import com.prilaren.capturer.core.CrashListener;
import com.prilaren.capturer.core.JavaCrashHandler;
import com.prilaren.capturer.core.NativeCapturer;

public class CrashCapturer {

    private static CrashDataCollector collector;

    /**
     * Read at crash time, so setTimeout works before or after install. It must not be negative,
     * since Thread.sleep rejects negative values.
     */
    private static long timeoutMillis = 300;

    private CrashCapturer() {
    }

    public static void setTimeout(long millis) {
        timeoutMillis = millis;
    }

    public static void install(CrashDataCollector collector) {
        CrashCapturer.collector = collector;

        JavaCrashHandler.install();

        NativeCapturer.getInstance().doInit();
        JavaCrashHandler.setListener(crashListener);
        NativeCapturer.getInstance().setNativeCrashListener(crashListener);
    }

    private static final CrashListener crashListener = CrashCapturer::collectWithTimeout;

    private static void collectWithTimeout(Throwable throwable) {
        if (collector == null) {
            return;
        }

        // Collecting on a separate thread bounds the wait: if doCollect runs past timeoutMillis,
        // the crashing thread moves on anyway.
        Thread thread = new Thread(() -> doCollectInBackground(throwable));
        thread.start();

        // Give the collector some time before the crashing process goes on
        try {
            Thread.sleep(timeoutMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void doCollectInBackground(Throwable throwable) {
        // The local copy means the null check and the call use the same collector, even if install
        // replaces it meanwhile.
        CrashDataCollector collector = CrashCapturer.collector;
        if (collector != null) {
            collector.doCollect(throwable);
        }
    }
}
