/*
 * Shows a non-cancelable progress dialog with a progress view, a message and a cancel button.
 * progress and message are kept in fields so they can be set before the views exist. onStart
 * copies both into the views, and setProgress also forwards later values to the view once it is
 * bound. The cancel listener is held only softly and is cleared on dismiss and on detach, so later
 * taps reach no listener.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.prilaren.xefx.view.ProgressView;
import com.ryzenrise.xefx.R;

import java.lang.ref.SoftReference;

public class ProgressDialog extends SafeDialog {

    private int progress = 0;
    private String message = "";
    private ProgressView progressView;
    private TextView tipView;
    private SoftReference<ProgressCancelListener> listenerRef;

    public interface ProgressCancelListener {
        void onCancel();
    }

    public ProgressDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    /**
     * Only notifies the listener; the dialog stays open until the caller dismisses it.
     */
    private void onCancelClick(View view) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onCancel();
        }
    }

    /**
     * Only stores the text; it reaches tipView at the next onStart.
     */
    public ProgressDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressView != null) {
            progressView.setProgress(progress);
        }
    }

    /**
     * Through the SoftReference the listener can be collected under memory pressure, and cancel
     * taps are then ignored.
     */
    public void setCancelListener(ProgressCancelListener listener) {
        this.listenerRef = new SoftReference<>(listener);
    }

    @Override
    public void dismiss() {
        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);

        progressView = findViewById(R.id.view_progress);
        tipView = findViewById(R.id.tv_tip);
        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);

        setCancelable(false);
    }

    @Override
    public void onDetachedFromWindow() {

        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onStart() {
        super.onStart();

        progressView.setProgress(progress);
        tipView.setText(message);
    }
}
