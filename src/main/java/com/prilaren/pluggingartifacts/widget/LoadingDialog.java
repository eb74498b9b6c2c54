/*
 * Loading dialog with a fixed layout at wrap-content size whose dismiss works from any thread: on
 * the main looper it dismisses directly and ignores errors, elsewhere it posts itself back to the
 * main thread.
 */
package com.prilaren.pluggingartifacts.widget;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.prilaren.pluggingartifacts.dialog.BaseDialog;
import com.prilaren.xefx.util.ThreadUtil;
import com.ryzenrise.xefx.R;

public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Context context) {
        super(context, R.layout.pulsely_dialog_loading_view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false, true);
    }

    private void dismissNow() {
        dismiss();
    }

    @Override
    public void dismiss() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            try {
                super.dismiss();
            } catch (Exception e) {
            }
        } else {
            ThreadUtil.runOnMain(this::dismissNow);
        }
    }

}
