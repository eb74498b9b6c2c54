/*
 * Builds its whole view in code: a centred vertical LinearLayout holding a stock ProgressBar, an
 * optional message TextView and a percent TextView. Afterwards only the percent text is ever
 * updated.
 */
package com.prilaren.textedit.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A progress dialog: a round spinner, an optional message and the percent done. */
public class HTCircleProgressDialog extends Dialog {

    public interface CancelListener {
        void onCancel(HTCircleProgressDialog dialog);
    }

    private final TextView percentText;

    public HTCircleProgressDialog(Activity activity) {
        this(activity, null, true);
    }

    public HTCircleProgressDialog(Activity activity, String message, boolean cancelable) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(activity));
        if (message != null) {
            TextView messageText = new TextView(activity);
            messageText.setText(message);
            layout.addView(messageText);
        }
        percentText = new TextView(activity);
        layout.addView(percentText);
        setContentView(layout);
        setCancelable(cancelable);
        // Touches outside never dismiss the dialog, even when cancelable is true; only back can
        // cancel it then.
        setCanceledOnTouchOutside(false);
    }

    public void showAnimated(boolean animated) {
        show();
    }

    public void setCancelListener(CancelListener listener) {
        // Sets the dialog's OnCancelListener, so it replaces any earlier listener and fires on
        // cancel, not on a plain dismiss.
        setOnCancelListener(d -> listener.onCancel(this));
    }

    /** progress from 0 to 1; safe from any thread. */
    public void setProgress(float progress) {
        // Truncates rather than rounds, so 0.999 shows 99%. Values outside 0..1 pass through
        // unchanged; for example 1.5 shows 150%.
        setProgressPercent((int) (progress * 100));
    }

    public void setProgressPercent(int percent) {
        // post queues the text change on the UI thread, so the shown percent can lag slightly
        // behind the call.
        percentText.post(() -> percentText.setText(percent + "%"));
    }
}
