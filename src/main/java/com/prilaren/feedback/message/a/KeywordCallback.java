package com.prilaren.feedback.message.a;

import com.prilaren.feedback.http.response.KeywordReply;

import java.util.List;

/** The server's replies to matched keywords, or failed. */
public interface KeywordCallback {
    void onKeywords(boolean failed, List<KeywordReply> keywordReplies);
}
