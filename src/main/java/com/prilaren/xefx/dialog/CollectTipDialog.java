/*
 * Shows a tip dialog whose done button dismisses it and then calls the listener set through
 * setDoneListener.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ryzenrise.xefx.R;

public class CollectTipDialog extends SafeDialog {

    private OnClickListener confirmListener;

    public CollectTipDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_collect_tip);

        findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is optional; when set it gets this dialog and 0 as the which
                // argument.
                if(confirmListener != null) {
                    confirmListener.onClick(CollectTipDialog.this, 0);
                }
            }
        });
    }

    /**
     * Works before or after show, since the click handler reads the field at click time.
     */
    public void setDoneListener(OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
