/*
 * Shows a non-cancelable error dialog with an OK button and a feedback button, each forwarding to
 * an optional CdnErrorListener. The layout is inflated in onCreate, and only after that do
 * initViews and bindListeners look up the views and wire the clicks.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ryzenrise.xefx.R;

import java.lang.ref.SoftReference;

public class CdnErrorDialog extends SafeDialog {
    private TextView contentTv;
    private TextView okTv;
    /**
     * Held softly, so if the caller keeps no other reference the listener may be collected, and
     * the clicks then call nothing.
     */
    private SoftReference<CdnErrorListener> listener;

    public CdnErrorDialog(Context context) {
        this(context, 0);
    }

    public CdnErrorDialog(Context context, int themeResId) {
        super(context, R.style.Dialog);
    }

    private void initViews() {
        contentTv = findViewById(R.id.tv_content);
        okTv = findViewById(R.id.tv_ok);
        setCancelable(false);
        bindListeners();
    }

    /**
     * Unlike OK, feedback leaves the dialog open.
     */
    private void onFeedbackClick(View view) {
        if (listener != null && listener.get() != null) {
            listener.get().onFeedback();
        }
    }

    private void bindListeners() {
        okTv.setOnClickListener(this::onOkClick);
        findViewById(R.id.tv_feedback).setOnClickListener(this::onFeedbackClick);
    }

    /**
     * Dismisses before notifying, so the listener runs with the dialog already closing.
     */
    private void onOkClick(View view) {
        dismiss();
        if (listener != null && listener.get() != null) {
            listener.get().onConfirm();
        }
    }

    public CdnErrorDialog setListener(CdnErrorListener listener) {
        this.listener = new SoftReference<>(listener);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cdn_error);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public interface CdnErrorListener {
        void onFeedback();
        void onConfirm();
    }
}
