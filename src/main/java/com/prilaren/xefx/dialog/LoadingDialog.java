/*
 * Shows a non-cancelable loading dialog with an optional tip and an optional cancel button. Each
 * setter stores its value and applies it at once when the views exist; onCreate replays both
 * stored values, so calls made before the first show still take effect.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ryzenrise.xefx.R;

public class LoadingDialog extends SafeDialog {
    private TextView cancelTv;
    private TextView tipTv;
    private String tipText;
    private boolean cancelVisible;

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
    }

    public LoadingDialog setTipText(String tipText) {
        this.tipText = tipText;
        if(tipTv != null) {
            // A null or empty tip hides the view instead of leaving a blank line.
            if (TextUtils.isEmpty(tipText)) {
                tipTv.setVisibility(View.GONE);
            } else {
                tipTv.setVisibility(View.VISIBLE);
                tipTv.setText(this.tipText);
            }
        }
        return this;
    }

    public void setCancelVisible(boolean cancelVisible) {
        this.cancelVisible = cancelVisible;
        if(cancelTv == null) {
            return;
        }
        cancelTv.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_cancel);
        setCancelable(false);
        cancelTv = findViewById(R.id.tv_cancel);
        // Goes through SafeDialog.cancel, so a registered cancel listener hears about it.
        cancelTv.setOnClickListener(v -> cancel());
        tipTv = findViewById(R.id.tv_tip);
        setCancelVisible(cancelVisible);
        setTipText(tipText);
    }

    public void showWithCancel(boolean visible) {
        // The first show runs onCreate, so cancelTv exists when the visibility is applied below.
        super.show();
        setCancelVisible(visible);
    }
}
