/*
 * A singleton that runs one feedback conversation. It queues and sends user and auto-reply
 * messages through MessageManager, keeps a QuestionState that is saved with LitePal, and reports
 * results to a single TalkListener. startSession must come first: it starts a HandlerThread, and
 * that thread's Handler then runs state loading, the timeout check, local-message loading and
 * state saves one after another, in the order they were posted. Auto replies arrive through
 * loadAutoReplies, and sendNextAutoReply walks them by replyIndex; any keyword replies fetched
 * after sendText are shown before the next auto reply. release drops the listener and queues, then
 * posts a state clear followed by the thread quit.
 */
package com.prilaren.feedback.message;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.prilaren.feedback.Feedback;
import com.prilaren.feedback.http.response.AppAutoReply;
import com.prilaren.feedback.http.response.AppQuesTypeReply;
import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.http.response.AutoReplyResponse;
import com.prilaren.feedback.http.response.KeywordReply;
import com.prilaren.feedback.message.a.AutoReplyCallback;
import com.prilaren.feedback.message.a.HistoryCallback;
import com.prilaren.feedback.message.a.KeywordCallback;
import com.prilaren.feedback.message.a.KeywordListCallback;
import com.prilaren.feedback.message.a.ResultCallback;
import com.prilaren.feedback.message.a.SendCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 消息组织逻辑类，提供发送、接收、读取消息等功能
 */
public class TalkManager {

    /**
     * The value is in milliseconds: 1000 * 60 * 60 = 3,600,000. checkResolveTimeout compares the
     * time elapsed since askResolveTime against it. The field is public and not final, so any
     * change takes effect at the next check.
     */
    public static long resolveTimeout = 1000 * 60 * 60;// 1 hour

    /**
     * onLocalMessagesLoaded and onAutoRepliesLoaded are posted to the talk thread, not the main
     * thread, so an implementation that touches views must switch threads itself.
     */
    public interface TalkListener {
        void onRefresh();

        void onNewMessage(Message message);

        void onHistoryLoaded(long lastMsgId, List<Message> messageList);

        void onHistoryEnd();

        void onConversationReset();

        void onLocalMessagesLoaded(List<Message> messageList);

        void onMessagesAdded(List<Message> messageList);

        void onAutoRepliesLoaded();

        void onNoAutoReply();
    }

    /**
     * The JVM creates INSTANCE on the first getInstance call, and class initialisation makes that
     * creation happen once, even when several threads call at the same time.
     */
    private static class InstanceHolder {
        private static final TalkManager INSTANCE = new TalkManager();
    }

    public static TalkManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private TalkManager() {}

    /**
     * Only one listener is held at a time. setListener replaces it and release sets it to null;
     * every notification path checks it for null first.
     */
    private TalkListener listener;
    private HandlerThread talkThread;
    /**
     * This stays null until startSession and becomes null again after release; saveState and
     * loadAutoReplies check for that.
     */
    private Handler handler;
    /**
     * This can be null until loadState runs on the talk thread, so askQuestion, markAgentPending
     * and resetConversation create one when it is missing.
     */
    private QuestionState questionState;
    private AutoReplyResponse autoReplyResponse;
    private int replyIndex;// 当前发送的消息索引，初始0
    private LinkedList<Message> pendingMessages = new LinkedList<>();// 待发送消息队列
    private List<String> keywords; // 关键词列表
    private LinkedList<KeywordReply> keywordReplies; // 待显示的关键字回复消息队列

    /**
     * The pending queue is flushed first, so earlier queued auto replies are sent before the
     * question text. On failure, only the caller's callback is told.
     */
    public void askQuestion(final AppQuestion question, final SendCallback callback) {
        if (question == null) {
            return;
        }

        flushPendingMessages(new SendCallback() {
            @Override
            public void onSent(boolean failed) {
                if (failed) {
                    if (callback != null) {
                        callback.onSent(failed);
                    }
                    return;
                }

                // 记录本次提问信息
                questionState = questionState == null ? new QuestionState() : questionState;
                questionState.setLastQuestion(question);
                questionState.setState(0);

                // send user text message
                boolean foundAutoReply = sendUserText(question.getContent(), false, callback);

                // 记录最后发送问题的时间并保存状态信息到数据库
                long resolvedTime = foundAutoReply || question.inviteFlag ? System.currentTimeMillis() : -1;
                // Because foundAutoReply is false at this point, the time is set only when
                // question.inviteFlag is true. Otherwise -1 is stored, and checkResolveTimeout
                // skips any value that is not positive, so no timeout applies.
                questionState.setAskResolveTime(resolvedTime);
                saveState();
            }
        });
        // This runs as soon as the flush has been started, without waiting for its callback.
        addQuestionTypeReply(question);// 添加与新对话对应的问题自动回复消息
    }

    /**
     * The method looks for the first AppQuesTypeReply whose quesId equals question.qid and stops
     * there, whether or not its content is empty. The match is inserted at index 1 of autoReplys,
     * so it becomes the entry right after the first one. List.add(1, …) needs the list to already
     * hold at least one entry.
     */
    private void addQuestionTypeReply(AppQuestion question) {
        if (question == null || autoReplyResponse == null || autoReplyResponse.autoReplaysIsNull() || autoReplyResponse.questionTypeRepliesIsNull()) {
            return;
        }
        List<AppAutoReply> originAutoReplies = this.autoReplyResponse.autoReplys;
        for (AppQuesTypeReply origin : autoReplyResponse.appQuesTypeReplies) {
            if (origin.getQuesId().equals(question.qid)) {
                String replayContent = origin.getReplayContent(Feedback.edition);
                if (TextUtils.isEmpty(replayContent)) {
                    break;
                }
                AppAutoReply newAutoReply = new AppAutoReply();
                // Both content fields receive the same text, so it does not matter which one is
                // read later.
                newAutoReply.eContent = replayContent;
                newAutoReply.cContent = replayContent;
                // sendNextAutoReply reads this flag to tag the message REPLY_QUES rather than
                // REPLY_DEF.
                newAutoReply.isQuestionAutoReply = question.inviteFlag;
                originAutoReplies.add(1, newAutoReply);
                break;
            }
        }
    }

    /**
     * With replyIndex at 0, the next sendNextAutoReply takes entry 0 and leaves the index at 1,
     * which takes the branch that also shows the question list. Keyword replies that are still
     * queued are shown first, without moving the index.
     */
    public void restartAutoReply() {
        // 清空 replyIndex
        this.replyIndex = 0;
        questionState.setLastReplyIndex(replyIndex);
        // 重新发送自动回复（下面显示自动回复，同时显示问题列表）
        sendNextAutoReply();
    }

    /**
     * The message id is recorded, -1 turns off the resolve timeout, and the state is set to 2.
     * These changes live only in memory until a later saveState or clearState.
     */
    public void markAgentPending(long messageId) {
        if (questionState == null) {
            questionState = new QuestionState();
        }
        questionState.setLastReplyMsgId(messageId);
        questionState.setAskResolveTime(-1);
        questionState.setState(2);
    }

    /**
     * The message is only passed to the listener, and its showed flag is not set.
     */
    private void showMessage(Message message) {
        List<Message> messages = new ArrayList<>(1);
        messages.add(message);
        notifyMessages(messages);
    }

    public void showAutoReplyText(String content) {
        Message autoReply = Message.createAutoReplyTextMessage(content);
        // flushNow is true, so this message goes out together with everything already pending. The
        // UI sees it only after the send, through the flush callback.
        queueMessage(autoReply, true);
    }

    public void showOptions() {
        // The option message is shown without being queued or sent. autoReplyResponse must already
        // be loaded.
        Message message = Message.createOptionMessage(autoReplyResponse.questions);
        showMessage(message);
    }

    /**
     * The result is false when no state exists yet. Otherwise it is true when the last reply id is
     * at least antiMessageId, so equal ids count as replied.
     */
    public boolean hasRepliedSince(long antiMessageId) {
        return questionState != null && questionState.getLastReplyMsgId() >= antiMessageId;
    }

    /**
     * The method returns true only when keyword matching was requested and at least one keyword
     * matched. For example, with keywords ["refund"], a notifyAfterKeyword of true and the content
     * "need refund", the list is ["refund"] and the result is true.
     */
    public boolean sendUserText(String content, boolean notifyAfterKeyword, final SendCallback callback) {
        final Message sendMessage = Message.createUserTextMessage(content);
        final List<String> keywordsList = notifyAfterKeyword ? matchKeywords(sendMessage.getContent()) : null;
        if (keywordsList == null) {
            // When there is no match, the UI is notified as soon as the send finishes, and the
            // result is false.
            sendMessage(sendMessage, callback, true);
            return false;
        }

        // notify is false here, so the UI hears about the message only after the keyword replies
        // have been fetched. A failure of either the send or the fetch leads to onRefresh.
        sendMessage(sendMessage, new SendCallback() {
            @Override
            public void onSent(boolean failed) {
                final boolean sendFailed = failed;
                if (questionState != null) {
                    questionState.setBoutNewestMessageId(sendMessage.getMsgId());
                }

                fetchKeywordReplies(keywordsList, new SendCallback() {
                    @Override
                    public void onSent(boolean failed) {
                        if (listener == null) {
                            return;
                        }
                        if (failed || sendFailed) {
                            listener.onRefresh();// 发送失败时刷新列表
                        } else {
                            listener.onNewMessage(sendMessage);
                        }
                    }
                });
            }
        }, false);
        return true;
    }

    private void sendMessage(final Message message, final SendCallback callback, final boolean notify) {
        // Each message is stamped with the current question's qid before it is sent.
        message.setQid(questionState.getQid());

        MessageManager.getInstance().sendMessage(message, new SendCallback() {
            @Override
            public void onSent(boolean failed) {
                if (questionState != null) {
                    questionState.setBoutNewestMessageId(message.getMsgId());
                }

                // The listener is told first, and the caller's callback runs after it.
                if (listener != null && notify) {
                    if (failed) {
                        listener.onRefresh();
                    } else {
                        listener.onNewMessage(message);
                    }
                }
                if (callback != null) {
                    callback.onSent(failed);
                }
            }
        });
    }

    // 将 message 加入等待发送队列
    private void queueMessage(Message message, boolean flushNow) {
        List<Message> messages = new ArrayList<>(1);
        messages.add(message);
        addMessages(messages, flushNow);
    }

    // 立即发送等待队列中的消息
    private void flushPendingMessages(final SendCallback callback) {
        // The queue is copied and then cleared, so messages added while this send is in flight go
        // to the next flush and are not sent twice.
        final List<Message> messages = new LinkedList<>(pendingMessages);
        pendingMessages.clear();

        MessageManager.getInstance().sendMessages(messages, new SendCallback() {
            @Override
            public void onSent(boolean failed) {
                if (questionState != null && messages != null && messages.size() > 0) {
                    // The id of the last message in the batch becomes the newest message of the
                    // current round.
                    questionState.setBoutNewestMessageId(messages.get(messages.size() - 1).getMsgId());
                }

                // The caller's callback runs before any unshown messages are displayed. In
                // askQuestion, that means the question send starts first.
                if (callback != null) {
                    callback.onSent(failed);
                }
                if (listener == null) {
                    return;
                }
                if (failed) {
                    listener.onRefresh();
                } else {
                    // 显示尚未显示的消息
                    for (Message message : messages) {
                        // Messages already shown by addMessages with flushNow set to false are
                        // skipped.
                        if (!message.isShowed()) {
                            showMessage(message);
                        }
                    }
                }
            }
        });
    }

    /**
     * When there is no listener, the messages are dropped without any notice.
     */
    private void notifyMessages(List<Message> messages) {
        if (listener != null) {
            listener.onMessagesAdded(messages);
        }
    }

    /**
     * Replies are stored only on success. They wait in keywordReplies until the next
     * sendNextAutoReply turns them into messages.
     */
    private void fetchKeywordReplies(List<String> keywords, final SendCallback callback) {
        MessageManager.getInstance().fetchKeywordReplies(keywords, new KeywordCallback() {
            @Override
            public void onKeywords(boolean failed, List<KeywordReply> keywordReplies) {
                if (!failed) {
                    storeKeywordReplies(keywordReplies);
                }
                if (callback != null) {
                    callback.onSent(failed);
                }
            }
        });
    }

    // 将 messages 加入等待发送队列，可选是否立刻发送
    private void addMessages(List<Message> messages, boolean flushNow) {
        // Messages are always added to the queue. With flushNow false they are shown now and
        // marked as showed, so a later flush does not show them again. With flushNow true the
        // whole queue is sent, including older messages that were never flushed.
        pendingMessages.addAll(messages);

        if (!flushNow) {// 通知界面显示消息
            notifyMessages(messages);
            for (Message message : messages) {
                message.setShowed(true);
            }
            return;
        }

        flushPendingMessages(null);
    }

    /**
     * This method and buildKeywordMessages are synchronized on the same instance, so storing
     * replies and draining them do not interleave. A null or empty list is ignored, and duplicates
     * are kept.
     */
    private synchronized void storeKeywordReplies(List<KeywordReply> keywordReplies) {
        if (keywordReplies == null || keywordReplies.size() == 0) {
            return;
        }
        if (this.keywordReplies == null) {
            this.keywordReplies = new LinkedList<>();
        }
        this.keywordReplies.addAll(keywordReplies);
    }

    /**
     * Matching is a case-sensitive substring test using String.contains, and the matches keep the
     * order of keywords. For example, keywords ["pay", "payment"] against "payment failed" gives
     * both. The method returns null, not an empty list, when there is no match, no message or no
     * keyword list.
     */
    private List<String> matchKeywords(String msg) {
        List<String> matchedKeywords = null;
        if (msg != null && keywords != null) {
            List<String> matches = new LinkedList<>();
            for (String keyword : keywords) {
                if (msg.contains(keyword)) {
                    matches.add(keyword);
                }
            }
            if (!matches.isEmpty()) {
                matchedKeywords = matches;
            }
        }
        return matchedKeywords;
    }

    /**
     * The previous thread is quit so that calling startSession again does not leave an old looper
     * running.
     */
    private void startThread() {
        if (talkThread != null) {
            talkThread.quit();
        }
        talkThread = new HandlerThread("TalkThread");
        talkThread.start();
        // Work posted to this handler runs one item at a time on the new thread, in the order it
        // was posted.
        handler = new Handler(talkThread.getLooper());
    }

    // 在工作线程中保存当前用户状态
    private void saveState() {
        // The field is read once, so a release that runs at the same time cannot null it between
        // the check and the post.
        final Handler handler = this.handler;
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (questionState != null) {
                    // replyIndex is read when the runnable runs, not when it is posted.
                    questionState.setLastReplyIndex(replyIndex);
                    questionState.save();
                }
            }
        });
    }

    // 读取当前用户状态信息
    private void loadState() {
        // LitePal's findLast returns the last saved row, or null when the table is empty.
        questionState = DataSupport.findLast(QuestionState.class);

        // 不存在保存信息
        if (questionState == null) {
            // 创建用户状态信息
            questionState = new QuestionState();
            questionState.setLastQuestion(null);
            questionState.setLastReplyMsgId(-1);
        } else {
            // 读取上次提问
            questionState.getLastQuestion();
        }

        // This restores the auto-reply position saved by saveState or clearState.
        replyIndex = questionState.getLastReplyIndex();
    }

    private void loadLocalMessages() {
        // Because this is posted from inside startSession's runnable, it runs after loadState and
        // checkResolveTimeout have finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<Message> messages = MessageManager.getInstance().loadLocalMessages();
                if (listener != null) {
                    listener.onLocalMessagesLoaded(messages);
                }
            }
        });
    }

    /**
     * Every queued reply becomes an auto-reply text message that carries the server's msgId and
     * the keyword flag. The finally block empties the queue even when an exception occurs, so each
     * reply is used at most once. The result is null when the queue is empty or on an exception.
     */
    private synchronized List<Message> buildKeywordMessages() {
        if (keywordReplies == null || keywordReplies.size() == 0) {
            return null;
        }
        try {
            List<Message> messages = new LinkedList<>();
            for (KeywordReply keywordReply : keywordReplies) {
                Message keywordMessage = Message.createAutoReplyTextMessage(keywordReply.msg);
                keywordMessage.setMsgId(keywordReply.msgId);
                keywordMessage.addKeywordFlag();
                messages.add(keywordMessage);
            }
            return messages;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            keywordReplies.clear();
        }
        return null;
    }

    /**
     * 清空状态信息
     */
    private void clearState() {
        // Every saved row is deleted, and then the in-memory state, with its saved fields cleared,
        // is written again along with the current replyIndex.
        DataSupport.deleteAll(QuestionState.class);
        if (questionState != null) {
            questionState.clearSavedState();
            questionState.setLastReplyIndex(replyIndex);
            questionState.save();
        }
    }

    private void releaseListener() {
        listener = null;
    }

    public void sendText(String content) {
        // Keyword matching is turned on, and the return value is ignored.
        sendUserText(content, true, null);
    }

    /**
     * All fields are reset in memory only; nothing is saved here. A negative id skips the server
     * reset, and the listener gets no callback in that case. After an earlier reset,
     * boutNewestMessageId is -1, so a timeout reset that follows takes this path.
     */
    public void resetConversation(long newestMsgId) {
        if (questionState == null) {
            questionState = new QuestionState();
        }
        questionState.setLastQuestion(null);
        questionState.setState(1);
        questionState.setLastReplyMsgId(newestMsgId);
        questionState.setLastReplyIndex(0);
        questionState.setBoutNewestMessageId(-1);
        replyIndex = 0;

        if (newestMsgId < 0) {
            return;
        }

        MessageManager.getInstance().resetConversation(newestMsgId, new ResultCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    if (listener != null) {
                        listener.onConversationReset();
                    }
                } else {
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
            }
        });
    }

    public void setListener(TalkListener listener) {
        this.listener = listener;
    }

    /**
     * needLogin is ignored. A failure and a null list both end the history, while an empty list is
     * still passed to onHistoryLoaded.
     */
    public void loadHistoryPage(final long lastMsgId) {
        MessageManager.getInstance().loadHistoryPage(lastMsgId, new HistoryCallback() {
            @Override
            public void onHistory(boolean failed, boolean needLogin, List<Message> messages) {
                if (failed || messages == null) {
                    if (listener != null) {
                        listener.onHistoryEnd();
                    }
                    return;
                }

                if (listener != null) {
                    listener.onHistoryLoaded(lastMsgId, messages);
                }
            }
        });
    }

    public void sendNextAutoReply() {
        if (this.autoReplyResponse == null || autoReplyResponse.autoReplaysIsNull() || this.autoReplyResponse.autoReplys == null || this.autoReplyResponse.autoReplys.size() == 0) {
            if (listener != null) {
                listener.onNoAutoReply();
            }
            return;
        }

        // Queued keyword replies come before the next auto reply, and replyIndex does not move.
        List<Message> keywordMessages = buildKeywordMessages();
        if (keywordMessages != null) {
            notifyMessages(keywordMessages);
            return;
        }

        // The index is clamped to the list. For example, with 3 replies and replyIndex 5, it
        // becomes 2, entry 2 is used and the index becomes 3. The next call clamps it back to 2,
        // so the last reply repeats.
        replyIndex = Math.max(0, replyIndex);
        replyIndex = Math.min(autoReplyResponse.autoReplys.size() - 1, replyIndex);
        AppAutoReply response = autoReplyResponse.autoReplys.get(replyIndex++);
        Message message = Message.createAutoReplyTextMessage(response.getReplyContent(), response.isQuestionAutoReply ? Message.ReplyFlag.REPLY_QUES : Message.ReplyFlag.REPLY_DEF);
        List<Message> replyMessages = new LinkedList<>();
        replyMessages.add(message);

        // An index of 1 after the increment means entry 0 was just used. With a single reply, the
        // index clamps to 0 on every call, so every call also shows the options.
        if (replyIndex != 1) {
            addMessages(replyMessages, true);
        } else {
            addMessages(replyMessages, false);// 自动回复，第一条与问题列表，只刷新自动回复消息
            showOptions();// 显示预设的问题列表
        }
    }

    /**
     * The result stays false until loadState has created or loaded the state.
     */
    public boolean isSolved() {
        return questionState != null && questionState.isSolved();
    }

    public void loadAutoReplies() {
        MessageManager.getInstance().loadAutoReplies(new AutoReplyCallback() {
            @Override
            public void onAutoReply(boolean failed, AutoReplyResponse response) {
                if (failed || response == null) {
                    if (listener != null) {
                        listener.onNoAutoReply();
                    }
                    Log.e("TalkManager", "loadAutoReplayMessages: 自动回复消息列表获取失败，请检查:\n1.网络连接是否有效\n2.数据库中是否已经添加该应用的GzyName");
                    return;
                }
                // The response is kept even if there is no handler. In that case it is stored, but
                // no notification is sent.
                autoReplyResponse = response;
                // Handed on from the talk thread, behind startSession's loadState, so isSolved
                // reads the loaded state.
                final Handler handler = TalkManager.this.handler;
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAutoRepliesLoaded();
                        }
                    }
                });
            }
        });
    }

    public void loadKeywords() {
        MessageManager.getInstance().loadKeywords(new KeywordListCallback() {
            @Override
            public void onKeywordList(boolean failed, List<String> keywords) {
                // The list is assigned whatever the failed flag says. A null list turns off
                // matching in matchKeywords.
                TalkManager.this.keywords = keywords;
            }
        });
    }

    /**
     * startThread must run first so that handler exists. loadKeywords runs right away on the
     * calling thread, so it may finish before the state has loaded.
     */
    public void startSession() {
        startThread();
        handler.post(new Runnable() {
            @Override
            public void run() {
                TalkManager.this.loadState();// 读取当前对话状态，得到 QuestionState
                TalkManager.this.checkResolveTimeout();// 判断对话是否到达超时时间，到达则重置对话
                TalkManager.this.loadLocalMessages();// 读取本地对话消息
            }
        });

        loadKeywords(); // 加载关键词列表
    }

    // check if need to reset the conversation for timeout
    public void checkResolveTimeout() {
        // Only a positive askResolveTime is checked. For example, with askResolveTime T and a
        // current time of T + 3,600,000, the elapsed time equals resolveTimeout, so the
        // conversation is reset using the round's newest message id.
        if (questionState == null) {
            return;
        }
        // 如果记录了提问时间则检查是否已经超时
        if (questionState.getAskResolveTime() > 0) {
            long resolveMills = System.currentTimeMillis() - questionState.getAskResolveTime();
            if (resolveMills >= resolveTimeout) {
                // 超时自动重置会话
                resetConversation(questionState.getBoutNewestMessageId());
            }
        }
    }

    /**
     * The fields are set to null before posting, so saveState can no longer reach this handler.
     * clearState is posted ahead of the quit, so it runs before the looper stops, by which point
     * the listener is already null.
     */
    public void release() {
        releaseListener();
        pendingMessages.clear();

        keywords = null;

        final Handler handler = this.handler;
        final HandlerThread thread = talkThread;
        this.handler = null;
        this.talkThread = null;

        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                clearState();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (thread != null) {
                    thread.quit();
                }
            }
        });
    }
}
