/*
 * Holds one chat message, such as a text, a list of AppQuestion options or an ask entry. It is
 * stored through LitePal's DataSupport and serialized with Jackson. The static factories set the
 * type and its int mirror typeValue together, and they stamp the current time on text messages.
 * isAutoReply and isUserMessage classify a message from its flags, its extendMap entries and the
 * uid/senderId pair, which callers set before those checks.
 */
package com.prilaren.feedback.message;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.feedback.http.response.AppQuestion;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/*
    消息领域类(对应数据库 Message)
 */
public class Message extends DataSupport {

    /**
     * Static constants marked ignore, like msgTypeFlag, get no LitePal column.
     */
    @Column(ignore = true)
    public static final int AUTO_MESSAGE_FLAG = 1;
    @Column(ignore = true)
    public static final int NORMAL_MESSAGE = 0;

    @Column(ignore = true)
    public static final int EXTEND_MAP_YES_VALUE = 1;
    @Column(ignore = true)
    public static final String KEY_KEYWORD_FLAG = "kwReplyFlag";

    private String msgContent; // 消息的文本内容
    private List<AppQuestion> questions; // AppQuestion 选项消息的选项列表

    /**
     * getType derives the type from typeValue while isAskType reads this field, so both must be
     * kept in step, as setType and the factories do.
     */
    private MessageType type; // 文本消息与选项消息的类型
    private int typeValue; // int 值 的MessageType 属性
    /**
     * -1 means the message belongs to no question, and getRequestQidString then gives "qid--1".
     */
    private long qid = -1; //属于哪个问题的消息（自动回复的消息 请求客服的消息）
    private long msgId; // 消息ID
    private long sendTime; // 消息发送时间

    private boolean showed; // 是否已展示

    /**
     * Set only by createUserTextMessage or setUserMessage. isUserMessage also counts a message as
     * the user's when senderId equals uid.
     */
    private boolean userMessage;



    private int boutEnd;//是否对话结束了，是为1 否为0

    @Deprecated
    private int autoFlag;// 为1 时为自动回复，已废弃


    public enum ReplyFlag {
        REPLY_QUES, REPLY_KW, REPLY_DEF
    }


    /**
     * Both Jackson and LitePal skip this field, so it lives only in memory, and a loaded or
     * deserialized message gets REPLY_DEF.
     */
    @JsonIgnore
    @Column(ignore = true) // 标识对应是哪一种自动回复的消息
    public ReplyFlag msgTypeFlag = ReplyFlag.REPLY_DEF;


    /**
     * Keyed by ReplyFlag names or KEY_KEYWORD_FLAG, where the value 1 means yes. isAutoReply reads
     * these keys.
     */
    private Map<String, Integer> extendMap;
    private int hasMail;

    private long uid;
    private long senderId;

    @JsonIgnore
    public static Message createAskMessage() {
        Message question = new Message();
        question.type = MessageType.ASK;
        question.typeValue = MessageType.ASK.typeValue;

        // An ask message gets empty content and keeps sendTime at 0.
        question.msgContent = "";
        return question;
    }

    @JsonIgnore
    public static Message createAutoReplyTextMessage(String text) {
        return createAutoReplyTextMessage(text,ReplyFlag.REPLY_DEF);
    }


    @JsonIgnore
    public static Message createAutoReplyTextMessage(String text,ReplyFlag flag) {
        Message message = new Message();
        message.type = MessageType.TEXT;
        // isAutoReply returns false for REPLY_QUES or REPLY_KW. With REPLY_DEF, the result depends
        // on the other checks.
        message.msgTypeFlag = flag;
        message.typeValue = MessageType.TEXT.typeValue;
        message.msgContent = text;
        message.setSendTimeCurMs();
        return message;
    }

    @JsonIgnore
    public static Message createOptionMessage(List<AppQuestion> list) {
        Message message = new Message();
        message.type = MessageType.OPTION;
        message.typeValue = MessageType.OPTION.typeValue;
        message.questions = list;
        return message;
    }

    /**
     * 创建的为用户消息，(非AI回复)
     * @param content 消息的内容
     * @return 返回创建得到的消息实例
     */

    @JsonIgnore
    public static Message createUserTextMessage(String content) {
        Message createdMessage = new Message();
        createdMessage.type = MessageType.TEXT;
        createdMessage.typeValue = MessageType.TEXT.typeValue;
        createdMessage.msgContent = content;
        createdMessage.setUserMessage(true);

        createdMessage.setSendTimeCurMs();
        return createdMessage;
    }

    @JsonIgnore
    public boolean isAutoReply() {
        // Legacy path: autoFlag 1 decides alone only when extendMap is absent. Once a map exists,
        // autoFlag is ignored.
        if (autoFlag == AUTO_MESSAGE_FLAG && null == extendMap){
            return true;
        }

        // 1 按 extendMap 中的标识判断
        if (null != extendMap ){
            // Any of the three map keys set to 1 marks a question or keyword reply, which this
            // method does not count as an auto reply.
            Integer questionFlag = extendMap.get(ReplyFlag.REPLY_QUES.name());
            if (questionFlag != null && questionFlag == EXTEND_MAP_YES_VALUE){
                return false;
            }

            Integer replyKeywordFlag = extendMap.get(ReplyFlag.REPLY_KW.name());
            if (replyKeywordFlag != null && replyKeywordFlag == EXTEND_MAP_YES_VALUE){
                return false;
            }

            Integer keywordFlag = extendMap.get(KEY_KEYWORD_FLAG);
            if(keywordFlag != null && keywordFlag == EXTEND_MAP_YES_VALUE){
                return false;
            }
        }

        // 2 发送者不是本人时不是自动回复
        if (senderId > 0 && senderId != uid){
            return false;
        }
        // 3 按 msgTypeFlag 判断
        if (msgTypeFlag != ReplyFlag.REPLY_DEF){
            return false;
        }
        // Reached when no flag applies, so a message from an unknown sender or from uid itself
        // counts as an auto reply.
        return true;
    }

    @JsonIgnore
    public void addKeywordFlag() {
        // Creates the map lazily, and from then on isAutoReply ignores autoFlag.
        if(extendMap == null)
            extendMap = new HashMap<>(2);
        extendMap.put(KEY_KEYWORD_FLAG,EXTEND_MAP_YES_VALUE);
    }

    /**
     * 是否为用户消息
     * @return 标记为用户消息，或发送者为本人时返回 true
     *
     */
    @JsonIgnore
    public boolean isUserMessage() {
        // The uid > 0 test stops two unset ids, both 0, from matching.
        return userMessage || (uid > 0 && uid == senderId);
    }

    /**
     * 是否是关于问题类型
     */
    @JsonIgnore
    public boolean isAskType() {
        return type == MessageType.ASK;
    }

    public String getContent() {
        return msgContent;
    }

    public long getSendTime() {
        return sendTime;
    }

    public long getQid() {
        return qid;
    }

    public void setQid(long qid) {
        this.qid = qid;
    }

    public String getRequestQidString() {
        // For example, qid 42 gives "qid-42".
        return "qid-" + qid;
    }

    public String getFormatTime() {
        // Uses the default locale's date-time style, so a sendTime of 0 shows the epoch.
        return SimpleDateFormat.getDateTimeInstance().format(new Date(sendTime));
    }

    @JsonIgnore
    public MessageType getType() {
        // Reads typeValue, not type, so a message loaded from the database reports its stored
        // type.
        return MessageType.typeForInt(typeValue);
    }

    @JsonIgnore
    public void setType(MessageType type) {
        this.typeValue = MessageType.typeValueByType(type);
        this.type = type;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setSendTimeCurMs() {
        this.sendTime = System.currentTimeMillis();
    }

    public List<AppQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(List<AppQuestion> questions) {
        this.questions = questions;
    }

    public int getAutoFlag() {
        return autoFlag;
    }

    public void setAutoFlag(int autoFlag) {
        this.autoFlag = autoFlag;
    }

    public int getBoutEnd() {
        return boutEnd;
    }

    public void setBoutEnd(int boutEnd) {
        this.boutEnd = boutEnd;
    }

    @JsonIgnore
    public boolean isTalkBoutEnd() {
        // Only 1 counts as ended, and any other value means the talk is ongoing.
        return boutEnd == 1;
    }

    public void setContent(String content) {
        this.msgContent = content;
    }

    public Map getExtendMap() {
        return extendMap;
    }

    public void setExtendMap(Map extendMap) {
        this.extendMap = extendMap;
    }

    public int getHasMail() {
        return hasMail;
    }

    public void setHasMail(int hasMail) {
        this.hasMail = hasMail;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }

    public boolean isShowed() {
        return showed;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    @JsonIgnore
    public void setUserMessage(boolean userMessage) {
        this.userMessage = userMessage;
    }
}
