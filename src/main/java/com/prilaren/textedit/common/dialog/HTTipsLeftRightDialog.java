/*
 * Builds a two-button prompt entirely in code, with no layout resource. A padded vertical layout
 * holds a line of text above a row containing a left and a right button. Callers get an instance
 * from create, fill the three labels with setTexts, and assign listener. Both buttons forward
 * their clicks to that listener and pass the dialog itself, so the handler can dismiss it.
 */
package com.prilaren.textedit.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A question with a left and a right button. */
public class HTTipsLeftRightDialog extends Dialog {

    public interface ButtonClickListener {
        void onLeftClick(HTTipsLeftRightDialog dialog);

        void onRightClick(HTTipsLeftRightDialog dialog);
    }

    /**
     * Read when a button is clicked, not when the dialog is built, so it can be set or replaced
     * after create. While it is null, clicks do nothing.
     */
    public ButtonClickListener listener;
    private final TextView tipText;
    private final Button leftButton;
    private final Button rightButton;

    private HTTipsLeftRightDialog(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        tipText = new TextView(activity);
        leftButton = new Button(activity);
        rightButton = new Button(activity);
        leftButton.setOnClickListener(v -> {
            if (listener != null) listener.onLeftClick(this);
        });
        rightButton.setOnClickListener(v -> {
            if (listener != null) listener.onRightClick(this);
        });
        // This row keeps LinearLayout's default horizontal orientation, so the two buttons sit
        // side by side in the order they are added: left first, then right.
        LinearLayout buttons = new LinearLayout(activity);
        buttons.addView(leftButton);
        buttons.addView(rightButton);
        layout.addView(tipText);
        layout.addView(buttons);
        setContentView(layout);
    }

    public static HTTipsLeftRightDialog create(Activity activity) {
        return new HTTipsLeftRightDialog(activity);
    }

    public void setTexts(String tip, String left, String right) {
        tipText.setText(tip);
        leftButton.setText(left);
        rightButton.setText(right);
    }
}
