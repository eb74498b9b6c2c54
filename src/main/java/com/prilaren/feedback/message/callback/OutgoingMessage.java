package com.prilaren.feedback.message.callback;

/** A text the app sends into the feedback conversation on the user's behalf. */
public class OutgoingMessage {
    public final String content;

    public OutgoingMessage(String content) {
        this.content = content;
    }
}
