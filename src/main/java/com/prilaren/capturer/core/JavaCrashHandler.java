/*
 * Replaces the process-wide default uncaught-exception handler, so an uncaught Java exception on
 * any thread is first passed to the listener and then ends the process. The listener is a static
 * field read at crash time, so it can be set before or after install. If it is null, the process
 * ends without notifying anyone.
 */
package com.prilaren.capturer.core;

import android.os.Process;

public class JavaCrashHandler {

    private static CrashListener listener;

    public static void install() {
        registerDefaultHandler();
    }

    public static void setListener(CrashListener listener) {
        JavaCrashHandler.listener = listener;
    }

    private static void onUncaughtException(Thread thread, Throwable throwable) {
        notifyListener(throwable);
        killProcess();
    }

    private static void notifyListener(Throwable throwable) {
        CrashListener listener = JavaCrashHandler.listener;
        if (listener != null) {
            listener.onCrash(throwable);
        }
    }

    private static void registerDefaultHandler() {
        Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> onUncaughtException(t, e));
    }

    private static void killProcess() {
        System.exit(0);
        Process.killProcess(Process.myPid());
    }

}
