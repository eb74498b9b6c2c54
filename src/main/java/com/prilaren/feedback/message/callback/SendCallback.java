package com.prilaren.feedback.message.callback;

/** The screen's form of the send callback: told whether sending succeeded. */
public interface SendCallback extends com.prilaren.feedback.message.a.SendCallback {

    void onComplete(boolean success);

    @Override
    default void onSent(boolean failed) {
        onComplete(!failed);
    }
}
