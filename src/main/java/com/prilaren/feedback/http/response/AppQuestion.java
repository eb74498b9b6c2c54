package com.prilaren.feedback.http.response;

import com.fasterxml.jackson.annotation.JsonIgnore;

/** A preset question offered as an option (eContent is the Play edition's text); inviteFlag asks for the "solved?" follow-up. */
public class AppQuestion {
    public long qid;
    public String eContent;
    public boolean inviteFlag;

    @JsonIgnore
    public String getContent() {
        return eContent;
    }
}
