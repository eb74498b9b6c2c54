package com.prilaren.feedback.http.response;

/** The server's reply to a keyword found in a typed message. */
public class KeywordReply {
    public String msg;
    public long msgId;
}
