/*
 * Once CdnManager finishes loading local configs, shows a CdnErrorDialog on the top activity,
 * whose feedback action opens Feedback. The callback ignores its success flag and model, so the
 * dialog shows either way. The dialog work moves to the main thread through ThreadUtil.
 */
package com.prilaren.xefx.util;

import android.app.Activity;

import com.prilaren.cdn.CdnManager;
import com.prilaren.cdn.PopupFailureListener;
import com.prilaren.feedback.Feedback;
import com.prilaren.xefx.dialog.CdnErrorDialog;

public class FeedbackPrompt {

    public static void schedulePrompt() {
        CdnManager.getInstance().loadLocalConfigs((succeed, model) -> checkActivityFeedback());
    }

    private static void checkActivityFeedback() {
        ThreadUtil.runOnMain(FeedbackPrompt::showFeedbackDialog);
    }

    private static void showFeedbackDialog() {
        Activity topActivity = ActivityTracker.getTopActivity();
        if (topActivity == null || topActivity.isFinishing() || topActivity.isDestroyed()) {
            return;
        }
        CdnManager.getInstance().setPopupListener((PopupFailureListener) null);
        CdnErrorDialog dialog = new CdnErrorDialog(topActivity);
        dialog.setListener(new CdnErrorDialog.CdnErrorListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onFeedback() {
                // Rechecked at click time because the activity may have finished while the dialog
                // was open.
                if (topActivity != null && !topActivity.isDestroyed() && !topActivity.isFinishing()) {
                    Feedback.getInstance().openFeedback(topActivity);
                }
            }
        });
        dialog.show();
    }
}
