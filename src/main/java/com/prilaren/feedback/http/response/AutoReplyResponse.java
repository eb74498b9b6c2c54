package com.prilaren.feedback.http.response;

import java.util.List;

/** The server's auto replies, the replies per preset question and the preset questions. */
public class AutoReplyResponse {
    public List<AppAutoReply> autoReplys;
    public List<AppQuesTypeReply> appQuesTypeReplies;
    public List<AppQuestion> questions;

    public boolean autoReplaysIsNull() {
        return autoReplys == null;
    }

    public boolean questionTypeRepliesIsNull() {
        return appQuesTypeReplies == null;
    }
}
