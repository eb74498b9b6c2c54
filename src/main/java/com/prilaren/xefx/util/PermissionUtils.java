/*
 * Reports permission as granted without checking anything: notifyGranted passes true to a non-null
 * callback and isGranted returns true.
 */
package com.prilaren.xefx.util;

import android.app.Activity;

import com.prilaren.xefx.util.callback.ResultCallback;

public class PermissionUtils {

    public static void notifyGranted(Activity activity, ResultCallback<Boolean> callback) {
        if (callback != null) {
            callback.onCallback(true);
        }
    }

    public static boolean isGranted() {
        return true;
    }
}
