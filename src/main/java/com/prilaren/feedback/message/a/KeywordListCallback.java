package com.prilaren.feedback.message.a;

import java.util.List;

/** The keywords that get a server reply, or failed. */
public interface KeywordListCallback {
    void onKeywordList(boolean failed, List<String> keywords);
}
