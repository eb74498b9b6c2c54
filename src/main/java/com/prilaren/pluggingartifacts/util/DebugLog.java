package com.prilaren.pluggingartifacts.util;

import android.util.Log;

/**
 * Debug log of the template player (also serves the encoders' former LogUtil calls).
 */
public class DebugLog {
    private static final String TAG = "Pulsely";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
