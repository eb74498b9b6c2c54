/*
 * Thin wrappers over android.util.Log. log writes at info level, d and logDebug at debug level,
 * and error at error level with the throwable attached.
 */
package com.prilaren.utils;

import android.util.Log;

/** The app's logger: tagged lines to logcat. */
public class Logger {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
