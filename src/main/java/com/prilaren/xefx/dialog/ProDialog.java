/*
 * Shows a two-button offer from the dialog_pro layout and reports the choice to ProListener: true
 * for the try button, false for no thanks. onCreate makes it non-cancelable, so back presses and
 * outside taps do not close it, and the buttons are the only way out.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ryzenrise.xefx.R;

public class ProDialog extends SafeDialog {

    private TextView tryButton;
    private TextView noThanksButton;
    private ProListener listener;

    public interface ProListener {
        void onClick(boolean isTry);
    }

    public ProDialog(@NonNull Context context) {
        super(context);
    }

    private void bindViews() {
        tryButton = findViewById(R.id.tv_try_for_free);
        noThanksButton = findViewById(R.id.tv_no_thanks);

        tryButton.setOnClickListener(this::onTryClick);
        noThanksButton.setOnClickListener(this::onNoThanksClick);
    }

    /**
     * Dismisses before calling the listener; with no listener, the tap only closes the dialog.
     */
    private void onNoThanksClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onClick(false);
        }
    }

    private void onTryClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onClick(true);
        }
    }

    public ProDialog setListener(ProListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pro);
        setCancelable(false);
        bindViews();
    }
}
