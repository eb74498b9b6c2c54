package com.prilaren.feedback.message.a;

import com.prilaren.feedback.message.Message;

import java.util.List;

/** A page of history, oldest first, or failed. */
public interface HistoryCallback {
    void onHistory(boolean failed, boolean needLogin, List<Message> messages);
}
