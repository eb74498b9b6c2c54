/*
 * A client for the feedback server's JSON API. init must run first: it stores the app key, opens
 * LitePal and fixes the install uid. Until then, or while server_url is unset, post answers every
 * request with a null body. Each request method builds a map; post adds appKey and uid, sends it
 * and parses the reply into a JsonNode, and read converts the needed field. A missing field, a
 * failed request or a wrong shape all come back as null, which the callbacks report as failure.
 */
package com.prilaren.feedback.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilaren.feedback.http.response.AutoReplyResponse;
import com.prilaren.feedback.http.response.KeywordReply;
import com.prilaren.feedback.message.a.AutoReplyCallback;
import com.prilaren.feedback.message.a.HistoryCallback;
import com.prilaren.feedback.message.a.KeywordCallback;
import com.prilaren.feedback.message.a.KeywordListCallback;
import com.prilaren.feedback.message.a.ResultCallback;
import com.prilaren.feedback.message.a.SendCallback;
import com.prilaren.feedback.message.callback.OutgoingMessage;
import com.prilaren.utils.AppContext;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Talks to the feedback server: JSON posted to {server_url}feedback/..., each request carrying the
 * app key and this install's uid. The server's address is the setting server_url in the
 * SharedPreferences "feedback_config". Sent messages are also kept locally (LitePal).
 * Callbacks arrive on the HTTP thread.
 */
public class MessageManager {

    private static final MessageManager INSTANCE = new MessageManager();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /** Messages go over the wire field by field, as they are stored. */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final OkHttpClient client = new OkHttpClient();
    /**
     * appKey stays null until init runs, and post refuses to send without it.
     */
    private String appKey;
    /**
     * uid is 0 before init and positive after it.
     */
    private long uid;

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    private interface Reply {
        /** body is null when the request failed. */
        void on(JsonNode body);
    }

    private static SharedPreferences prefs() {
        return AppContext.context.getSharedPreferences("feedback_config", Context.MODE_PRIVATE);
    }

    /**
     * Must run before any request. LitePal is initialized here because sent messages are saved
     * through it.
     */
    public void init(String appKey) {
        this.appKey = appKey;
        LitePal.initialize(AppContext.context);
        uid = prefs().getLong("uid", 0);
        // A stored uid of 0 (absent) or below triggers a new one. Once written, it is reused on
        // every later init, so the server sees the same user across launches.
        if (uid <= 0) {
            // The shift clears the sign bit, giving [0, 2^63-1]; the modulo and +1 map that into
            // [1, 10^12]. E.g. a raw -1 becomes 9223372036854775807, whose remainder is
            // 36854775807, so uid is 36854775808.
            uid = (new SecureRandom().nextLong() >>> 1) % 1_000_000_000_000L + 1;
            prefs().edit().putLong("uid", uid).apply();
        }
    }

    private void post(String path, Map<String, Object> body, Reply reply) {
        // server_url is read on every request, so a value stored later takes effect without
        // another init. It is concatenated as is, e.g. a base ending in '/' followed by
        // "feedback/send".
        String server = prefs().getString("server_url", "");
        // With no server or no init, reply runs synchronously on the caller's thread with null, so
        // the callback fires before the public method returns.
        if (TextUtils.isEmpty(server) || appKey == null) {
            Log.e("MessageManager", "no feedback server set");
            reply.on(null);
            return;
        }
        // These keys are written into the caller's map and overwrite any same-named entries it
        // had.
        body.put("appKey", appKey);
        body.put("uid", uid);
        Request request;
        // A serialization failure (JsonProcessingException is an IOException) ends the request
        // with null before anything is sent.
        try {
            request = new Request.Builder().url(server + "feedback/" + path)
                    .post(RequestBody.create(JSON, MAPPER.writeValueAsString(body))).build();
        } catch (IOException e) {
            reply.on(null);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reply.on(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // node stays null for non-2xx codes and unparseable bodies, so reply sees the same
                // null as for a network failure.
                JsonNode node = null;
                try {
                    if (response.isSuccessful()) {
                        node = MAPPER.readTree(response.body().string());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The response is closed before reply runs, so the body is never read after
                    // the callback.
                    response.close();
                }
                reply.on(node);
            }
        });
    }

    /**
     * Returns null instead of throwing. node.path gives a MissingNode for an absent field; a JSON
     * null, or a shape the type can't take (convertValue's IllegalArgumentException), also yields
     * null.
     */
    private static <T> T read(JsonNode node, TypeReference<T> type) {
        try {
            return node == null || node.isMissingNode() || node.isNull() ? null : MAPPER.convertValue(node, type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public void sendMessage(OutgoingMessage message) {
        // Wraps the app's text as a user text message and sends it with no callback.
        sendMessage(Message.createUserTextMessage(message.content), null);
    }

    public void sendMessage(Message message, SendCallback callback) {
        sendMessages(java.util.Collections.singletonList(message), callback);
    }

    /** Sends the messages in order; each gets the id the server gives it and is kept locally. */
    public void sendMessages(List<Message> messages, SendCallback callback) {
        // A null or empty list is reported as not failed (onSent(false)), and no request is made.
        if (messages == null || messages.isEmpty()) {
            if (callback != null) {
                callback.onSent(false);
            }
            return;
        }
        for (Message message : messages) {
            // Every message is stamped with this install's uid; only the user's own messages also
            // take it as sender.
            message.setUid(uid);
            if (message.isUserMessage()) {
                message.setSenderId(uid);
            }
            // The reply kind travels in extendMap, where isAutoReply reads it back.
            if (message.msgTypeFlag != Message.ReplyFlag.REPLY_DEF) {
                // An existing map is reused so its other entries survive. The flag's enum name is
                // the key and EXTEND_MAP_YES_VALUE the value.
                Map<String, Integer> map = message.getExtendMap() == null ? new HashMap<>() : message.getExtendMap();
                map.put(message.msgTypeFlag.name(), Message.EXTEND_MAP_YES_VALUE);
                message.setExtendMap(map);
            }
        }
        Map<String, Object> body = new HashMap<>();
        body.put("messages", messages);
        post("send", body, node -> {
            // msgIds are matched to messages by position, so the server must return them in the
            // order sent. A count mismatch, a missing field or a failed request counts as failure,
            // and then no message is saved.
            List<Long> ids = node == null ? null : read(node.path("msgIds"), new TypeReference<List<Long>>() {
            });
            boolean failed = ids == null || ids.size() != messages.size();
            if (!failed) {
                for (int i = 0; i < messages.size(); i++) {
                    messages.get(i).setMsgId(ids.get(i));
                    // Each message is saved only after its server id is set, so the rows saved
                    // here carry that id.
                    messages.get(i).save();
                }
            }
            if (callback != null) {
                callback.onSent(failed);
            }
        });
    }

    public void fetchKeywordReplies(List<String> keywords, KeywordCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("keywords", keywords);
        post("keywordReplies", body, node -> {
            // Failure is judged by the list alone; an empty list is success with no replies.
            List<KeywordReply> replies = node == null ? null : read(node.path("replies"), new TypeReference<List<KeywordReply>>() {
            });
            callback.onKeywords(replies == null, replies);
        });
    }

    public List<Message> loadLocalMessages() {
        // Reads rows saved through LitePal, e.g. those saved by sendMessages, with no server call.
        return DataSupport.findAll(Message.class);
    }

    /** Ends the conversation's bout at msgId on the server. */
    public void resetConversation(long msgId, ResultCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("msgId", msgId);
        // A missing ok field reads as false, as does a failed request.
        post("reset", body, node -> callback.onResult(node != null && node.path("ok").asBoolean()));
    }

    /** The page of messages older than lastMsgId, oldest first; 0 asks for the newest page. */
    public void loadHistoryPage(long lastMsgId, HistoryCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("lastMsgId", lastMsgId);
        post("history", body, node -> {
            List<Message> messages = node == null ? null : read(node.path("messages"), new TypeReference<List<Message>>() {
            });
            // needLogin is always false here; an empty page counts as success.
            callback.onHistory(messages == null, false, messages);
        });
    }

    public void loadAutoReplies(AutoReplyCallback callback) {
        post("autoReply", new HashMap<>(), node -> {
            // read handles a null node itself, so no null check is needed before it; the whole
            // body is converted.
            AutoReplyResponse response = read(node, new TypeReference<AutoReplyResponse>() {
            });
            callback.onAutoReply(response == null, response);
        });
    }

    public void loadKeywords(KeywordListCallback callback) {
        post("keywords", new HashMap<>(), node -> {
            List<String> keywords = node == null ? null : read(node.path("keywords"), new TypeReference<List<String>>() {
            });
            // An empty keyword list counts as success.
            callback.onKeywordList(keywords == null, keywords);
        });
    }
}
