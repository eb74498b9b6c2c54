/*
 * Keeps the app alive past a fixed set of recognised throwables. installHandlers posts a
 * main-thread loop that re-enters Looper.loop after each ignorable exception. It also wraps the
 * current default uncaught-exception handler, so ignorable throwables from any thread are dropped
 * rather than forwarded. Both routes decide with isIgnorableError, which checks the ConfigManager
 * ignore list and then hard-coded type and message pairs.
 */
package com.prilaren.xefx.util;

import android.os.Build;
import android.os.DeadSystemException;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.bean.IgnoreBugs;
import com.prilaren.xefx.util.resource.ConfigManager;

import java.util.concurrent.TimeoutException;

/**
 * Crash handler for protecting threads
 */
public class CrashHandler {
    /**
     * The looper guard is only posted, so it starts once the main thread reaches that message,
     * while the default handler is swapped at once. Each call wraps whatever handler is current,
     * so calling twice nests wrappers.
     */
    public static void installHandlers() {
        runLooperSafely();
        installDefaultHandler();
    }

    /**
     * Non-ignorable throwables go to the handler captured at install time; if there was none, they
     * are passed nowhere.
     */
    private static void dispatchUncaught(Thread.UncaughtExceptionHandler handler, Thread thread, Throwable throwable) {
        if (isIgnorableError(throwable)) {
            return;
        }
        if (handler != null) {
            handler.uncaughtException(thread, throwable);
        }
    }

    /**
     * A null or empty message means not ignorable, and that check runs before every type test, so
     * even a DeadSystemException without a message is passed on. Configured entries match as plain
     * substrings and are not reported. The hard-coded cases use instanceof, so subclasses match,
     * and some send an EventTracker event with either the message or a fixed label.
     */
    private static boolean isIgnorableError(Throwable throwable) {
        String msg = throwable.getMessage();
        if (TextUtils.isEmpty(msg)) {
            return false;
        }
        IgnoreBugs ignoreBugs = ConfigManager.getIgnoreBugs();
        if (ignoreBugs != null && ignoreBugs.bugs != null) {
            for (String bug : ignoreBugs.bugs) {
                if (msg.contains(bug)) {
                    return true;
                }
            }
        }

        if ((throwable instanceof SecurityException) && msg.contains("Permission Denial: starting Intent ")) {
            EventTracker.sendEvent("bug捕获统计", throwable.getMessage());
            return true;
        }
        if ((throwable instanceof TimeoutException) && msg.contains("AssetManager$AssetInputStream.finalize()")) {
            EventTracker.sendEvent("bug捕获统计", throwable.getMessage());
            return true;
        }
        if ((throwable instanceof WindowManager.BadTokenException) && msg.contains("is your activity running?")) {
            EventTracker.sendEvent("bug捕获统计", throwable.getMessage());
            return true;
        }
        if ((throwable instanceof IllegalArgumentException) && msg.contains("The surface has been released")) {
            EventTracker.sendEvent("bug捕获统计", throwable.getMessage());
            return true;
        }
        if ((throwable instanceof SecurityException) && msg.contains("missing INTERNET permission?")) {
            EventTracker.sendEvent("bug捕获统计", "missing INTERNET permission");
            return true;
        }
        if ((throwable instanceof RuntimeException) && (msg.contains("failure code: -32") || msg.contains("failure code: -38"))) {
            return true;
        }
        if ((throwable instanceof IllegalStateException) && msg.contains("did not set the measured dimension")) {
            EventTracker.sendEvent("bug捕获统计", "did not set the measured dimension");
            return true;
        }
        if ((throwable instanceof ArrayIndexOutOfBoundsException) && msg.contains("length=22; index=22")) {
            EventTracker.sendEvent("bug捕获统计", "dength=22; index=22");
            return true;
        }
        if ((throwable instanceof IllegalArgumentException) && msg.contains("The Path must start at (0,0)")) {
            EventTracker.sendEvent("bug捕获统计", "The Path must start");
            return true;
        }
        if ((throwable instanceof IllegalStateException) && msg.contains("has already been added to the window manager")) {
            return true;
        }
        // The SDK check guards the DeadSystemException reference, a class available from API level
        // 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && (throwable instanceof DeadSystemException)) {
            return true;
        }
        if ((throwable instanceof WindowManager.BadTokenException) && msg.contains("has already been added")) {
            return true;
        }
        if ((throwable instanceof IllegalArgumentException) &&
                msg.contains("Window type can not be changed after the window is added.")) {
            return true;
        }
        if ((throwable instanceof RuntimeException) && msg.contains("InputChannel is not initialized")) {
            EventTracker.sendEvent("bug捕获统计", "InputChannel is not initialized");
            return true;
        }
        if ((throwable instanceof SecurityException) && msg.contains("gms")) {
            return true;
        }
        return false;
    }

    /**
     * 保护主线程消息队列的循环
     */
    public static void runLooperSafely() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(CrashHandler::loopMainLooper);
    }

    private static void installDefaultHandler() {
        Thread.UncaughtExceptionHandler originHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> dispatchUncaught(originHandler, thread, ex));
    }

    /**
     * Looper.loop runs nested inside the posted message and takes over processing of the main
     * queue. After an ignorable Exception the loop is re-entered; other Exceptions are rethrown
     * and leave this method, and Errors are never caught here.
     */
    private static void loopMainLooper() {
        for (; ; ) {
            try {
                Looper.loop();
            } catch (Exception e) {
                e.printStackTrace();
                if (!isIgnorableError(e)) {
                    throw e;
                }
            }
        }
    }
}
