/*
 * Base dialog that keeps its cancel and dismiss listeners itself and calls them from its own
 * cancel and dismiss overrides. Listeners are held in SoftReferences, and show and dismiss swallow
 * their exceptions, so a failing call prints a stack trace instead of crashing.
 */
package com.prilaren.xefx.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;

import com.ryzenrise.xefx.R;

import java.lang.ref.SoftReference;

public class SafeDialog extends Dialog {

    /**
     * Soft references let these listeners be collected when nothing else holds them; the callbacks
     * are then skipped.
     */
    private SoftReference<OnCancelListener> cancelListener;
    private SoftReference<OnDismissListener> dismissListener;

    public SafeDialog(Context context) {
        this(context, R.style.Dialog);
    }

    public SafeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void cancel() {
        // The listener is never handed to Dialog, so this override is where it gets called;
        // Dialog.cancel then calls dismiss, which notifies the dismiss listener too.
        if (cancelListener != null && cancelListener.get() != null) {
            cancelListener.get().onCancel(this);
        }
        super.cancel();
    }

    @Override
    public void dismiss() {
        try {
            // Called before the window is removed, on each dismiss call that finds a listener.
            if (dismissListener != null && dismissListener.get() != null) {
                dismissListener.get().onDismiss(this);
            }
            super.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Dialog cancels only a cancelable dialog, through cancel(), which runs the listener.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() != null)
            getWindow().setStatusBarColor(Color.BLACK);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setOnCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = new SoftReference<>(cancelListener);
    }

    @Override
    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = new SoftReference<>(dismissListener);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
