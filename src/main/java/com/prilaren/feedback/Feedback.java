/*
 * Entry point for the feedback feature, used as a lazily created singleton. init records the
 * edition and passes the app key to MessageManager, sendMessage forwards to MessageManager, and
 * openFeedback starts FeedbackActivity from the given activity.
 */
package com.prilaren.feedback;

import android.app.Activity;
import android.content.Intent;

import com.prilaren.feedback.message.MessageManager;
import com.prilaren.feedback.message.callback.OutgoingMessage;

public class Feedback {

    /** The app's store edition, which picks the reply texts. */
    public enum Edition {
        VERSION_GP
    }

    /**
     * The holder class is loaded, and the instance created, only on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final Feedback INSTANCE = new Feedback();
    }

    public static Edition edition = Edition.VERSION_GP;

    private Feedback() {

    }

    public static Feedback getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void openFeedback(Activity activity) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        activity.startActivity(intent);
    }

    public void sendMessage(OutgoingMessage outgoingMessage) {
        MessageManager.getInstance().sendMessage(outgoingMessage);
    }

    public void init(String appKey, Edition edition) {
        Feedback.edition = edition;
        MessageManager.getInstance().init(appKey);
    }

}
