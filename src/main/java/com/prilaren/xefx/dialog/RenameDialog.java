/*
 * Asks for a name in a text field whose hint shows a default, and returns the result to
 * RenameListener. Confirm passes the typed text, or the default when the field is left empty;
 * cancel passes false and null. onStart turns a null default into an empty string before using it
 * as the hint.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ryzenrise.xefx.R;

public class RenameDialog extends SafeDialog {

    private EditText nameEdit;
    private TextView cancelView;
    private TextView doneView;
    private RenameListener listener;
    private String defaultName;

    public interface RenameListener{
        void onClick(boolean isConfirm,String text);
    }

    public RenameDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    private void bindViews() {
        nameEdit = findViewById(R.id.et_name);
        cancelView = findViewById(R.id.tv_cancel);
        doneView = findViewById(R.id.tv_done);
        // setPadding takes raw pixels, so this 10 is not scaled by screen density.
        nameEdit.setPadding(10, 0, 10, 0);

        cancelView.setOnClickListener(this::onCancel);
        doneView.setOnClickListener(this::onConfirm);
    }

    private void onConfirm(View view) {
        dismiss();
        if (listener != null) {
            String text = nameEdit.getText().toString();
            // For example, with the default Track 1 and an empty field, the listener receives true
            // and Track 1.
            if(TextUtils.isEmpty(text)){
                text = defaultName;
            }
            listener.onClick(true,text);
        }
    }

    private void onCancel(View view) {
        dismiss();
        if (listener != null) {
            listener.onClick(false,null);
        }
    }

    public RenameDialog setRenameListener(RenameListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Takes effect at the next onStart, which copies it into the hint.
     */
    public RenameDialog setDefaultName(String name) {
        this.defaultName = name;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_music_rename);
        bindViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.defaultName == null){
            this.defaultName = "";
        }
        nameEdit.setHint(this.defaultName);
    }
}
