package com.prilaren.feedback.message.a;

/** Told whether the server did what was asked. */
public interface ResultCallback {
    void onResult(boolean result);
}
