/*
 * Shows short text toasts through one shared Toast, created lazily from App.context and reused by
 * later calls, with its text replaced each time. show hands the work to ThreadUtil.runOnMain.
 */
package com.prilaren.xefx.util;

import android.widget.Toast;

import com.prilaren.xefx.App;

import lib.toast.compat.core.ToastFactory;

public class ToastUtil {

    private static Toast toast;

    private synchronized static Toast createToast() {
        return ToastFactory.makeText(App.context, "", Toast.LENGTH_SHORT);
    }

    public static void show(String info) {
        //Toast只能在主线程中启动，非主线程就报错
        ThreadUtil.runOnMain(() -> showToast(info));
    }

    private static void showToast(String info) {
        if (toast == null) {
            toast = createToast();
        }
        toast.setText(info);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();

    }
}
