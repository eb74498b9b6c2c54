package com.prilaren.feedback.message.a;

/** Told whether sending failed (true) or went through (false). */
public interface SendCallback {
    void onSent(boolean failed);
}
