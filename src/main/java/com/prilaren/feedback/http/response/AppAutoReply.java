package com.prilaren.feedback.http.response;

import com.fasterxml.jackson.annotation.JsonIgnore;

/** One auto reply (eContent is the Play edition's text); isQuestionAutoReply marks a reply to a preset question. */
public class AppAutoReply {
    public String eContent;
    public String cContent;
    public boolean isQuestionAutoReply;

    @JsonIgnore
    public String getReplyContent() {
        return eContent;
    }
}
