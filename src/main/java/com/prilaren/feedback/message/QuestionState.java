package com.prilaren.feedback.message;

import com.prilaren.feedback.http.response.AppQuestion;

import org.litepal.crud.DataSupport;

/**
 * The conversation's state, kept as a LitePal row: the last question asked, the state (0 after
 * asking, 1 after a reset, 2 while waiting for an agent), when the question counts as resolved, and
 * the message ids and auto reply index reached.
 */
public class QuestionState extends DataSupport {

    private AppQuestion lastQuestion;
    private long qid = -1;
    private int state = 1;
    private long askResolveTime = -1;
    private long lastReplyMsgId = -1;
    private long boutNewestMessageId = -1;
    private int lastReplyIndex;

    public AppQuestion getLastQuestion() {
        return lastQuestion;
    }

    public void setLastQuestion(AppQuestion question) {
        lastQuestion = question;
        qid = question == null ? -1 : question.qid;
    }

    public long getQid() {
        return qid;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Nothing is open: no question waits for an answer or an agent. */
    public boolean isSolved() {
        return state == 1;
    }

    public long getAskResolveTime() {
        return askResolveTime;
    }

    public void setAskResolveTime(long askResolveTime) {
        this.askResolveTime = askResolveTime;
    }

    public long getLastReplyMsgId() {
        return lastReplyMsgId;
    }

    public void setLastReplyMsgId(long lastReplyMsgId) {
        this.lastReplyMsgId = lastReplyMsgId;
    }

    public long getBoutNewestMessageId() {
        return boutNewestMessageId;
    }

    public void setBoutNewestMessageId(long boutNewestMessageId) {
        this.boutNewestMessageId = boutNewestMessageId;
    }

    public int getLastReplyIndex() {
        return lastReplyIndex;
    }

    public void setLastReplyIndex(int lastReplyIndex) {
        this.lastReplyIndex = lastReplyIndex;
    }
}
