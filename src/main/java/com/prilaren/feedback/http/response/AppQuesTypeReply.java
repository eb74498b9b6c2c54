package com.prilaren.feedback.http.response;

import com.prilaren.feedback.Feedback;

/** The auto reply that follows the preset question quesId; the Play edition reads eContent. */
public class AppQuesTypeReply {
    public Long quesId;
    public String eContent;

    public Long getQuesId() {
        return quesId;
    }

    public String getReplayContent(Feedback.Edition edition) {
        return eContent;
    }
}
