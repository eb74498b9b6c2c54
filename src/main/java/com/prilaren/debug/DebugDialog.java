/*
 * Shows a debug menu dialog whose layout is set in onCreate. One button closes the dialog and
 * starts the event selection screen; another only closes it.
 */
package com.prilaren.debug;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.prilaren.googleanalysis.debug.activity.EventSelectActivity;
import com.prilaren.resources.R;

public class DebugDialog extends Dialog {

    public DebugDialog(Context context) {
        this(context, 0);
    }

    public DebugDialog(Context context, int themeResId) {
        // Both constructors end here, and the dialog is styled with R.style.DebugDialogTheme.
        super(context, R.style.DebugDialogTheme);
    }

    /**
     * Must run after setContentView, because the buttons are looked up in the dialog's content
     * view and would not be found before it.
     */
    private void bindButtons() {
        findViewById(R.id.btn_event_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() == null) {
                    return;
                }
                // The dialog is dismissed first, then EventSelectActivity is started from the
                // dialog's context. A null context skips both steps.
                dismiss();
                Intent intent = new Intent(getContext(), EventSelectActivity.class);
                getContext().startActivity(intent);
            }
        });

        findViewById(R.id.btn_reserved).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_debug);
        bindButtons();
    }

}
