/*
 * Shows a title, a message and a confirm button, with text supplied by chained setters before
 * display. The setters only store strings, and onStart copies them into the views each time the
 * dialog is shown, so text changed while it is visible appears on the next show.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ryzenrise.xefx.R;

public class ExplainDialog extends SafeDialog {
    private TextView titleTv;
    private TextView contentTv;
    private TextView confirmTv;

    /**
     * Used when a setter is never called: empty title and content, and ok as the button label.
     */
    private String title = "";
    private String content = "";
    private String confirmText = "ok";

    public ExplainDialog(Context context) {
        super(context);
    }

    private void initViews() {
        titleTv = findViewById(R.id.tv_title);
        contentTv = findViewById(R.id.tv_content);
        confirmTv = findViewById(R.id.tv_confirm);
        // Not cancelable, so the confirm button is the only way out.
        setCancelable(false);
        bindListeners();
    }

    private void onConfirmClick(View view) {
        dismiss();
    }

    private void bindText() {
        titleTv.setText(title);
        contentTv.setText(content);
        confirmTv.setText(confirmText);
    }

    private void bindListeners() {
        confirmTv.setOnClickListener(this::onConfirmClick);
    }

    public ExplainDialog setTitleText(String title) {
        this.title = title;
        return this;
    }

    public ExplainDialog setContentText(String content) {
        this.content = content;
        return this;
    }

    public ExplainDialog setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_explain);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindText();
    }
}
