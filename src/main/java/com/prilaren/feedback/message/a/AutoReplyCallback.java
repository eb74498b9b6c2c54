package com.prilaren.feedback.message.a;

import com.prilaren.feedback.http.response.AutoReplyResponse;

/** The auto replies and preset questions, or failed. */
public interface AutoReplyCallback {
    void onAutoReply(boolean failed, AutoReplyResponse response);
}
