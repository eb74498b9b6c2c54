package com.prilaren.xefx.util;

import android.app.Activity;

/**
 * Always reports permission as granted; the activity is never consulted.
 */
public class PermissionUtils {

    public static void notifyGranted(Activity activity, ResultCallback callback) {
        if (callback != null) {
            callback.result(true);
        }
    }

    public static boolean isGranted() {
        return true;
    }
}
