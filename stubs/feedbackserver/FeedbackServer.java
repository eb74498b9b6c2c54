// Stand-in for the feedback server, which can't be had here: it answers the requests that
// MessageManager sends (JSON posted to /feedback/...) on 127.0.0.1, keeping each install's
// conversation in memory. Its auto replies, preset questions and keyword replies come from a
// JSON data file. Started by the tests and by the start command.
package feedbackserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final int PAGE_SIZE = 20;

    private final JsonNode data;
    private final HttpServer server;
    private final Map<String, List<ObjectNode>> conversations = new HashMap<>();
    private long nextMsgId = 1;

    public FeedbackServer(File dataFile) throws IOException {
        data = MAPPER.readTree(dataFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/feedback/", this::handle);
        server.start();
    }

    /** The base URL to set as the app's server_url. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JsonNode request = MAPPER.readTree(exchange.getRequestBody());
        List<ObjectNode> talk = conversations.computeIfAbsent(
                request.path("appKey").asText() + "/" + request.path("uid").asLong(), k -> new ArrayList<>());
        ObjectNode response = MAPPER.createObjectNode();
        switch (exchange.getRequestURI().getPath().substring("/feedback/".length())) {
            case "autoReply":
                response.set("autoReplys", data.path("autoReplys"));
                response.set("appQuesTypeReplies", data.path("appQuesTypeReplies"));
                response.set("questions", data.path("questions"));
                break;
            case "keywords":
                ArrayNode keywords = response.putArray("keywords");
                data.path("keywordReplies").fieldNames().forEachRemaining(keywords::add);
                break;
            case "keywordReplies":
                ArrayNode replies = response.putArray("replies");
                for (JsonNode keyword : request.path("keywords")) {
                    JsonNode text = data.path("keywordReplies").path(keyword.asText());
                    if (text.isTextual()) {
                        ObjectNode message = store(talk, MAPPER.createObjectNode().put("msgContent", text.asText()));
                        message.putObject("extendMap").put("kwReplyFlag", 1);
                        replies.addObject().put("msg", text.asText()).put("msgId", message.get("msgId").asLong());
                    }
                }
                break;
            case "send":
                ArrayNode ids = response.putArray("msgIds");
                for (JsonNode message : request.path("messages")) {
                    ids.add(store(talk, (ObjectNode) message).get("msgId").asLong());
                }
                break;
            case "history":
                long before = request.path("lastMsgId").asLong();
                List<ObjectNode> older = new ArrayList<>();
                for (ObjectNode message : talk) {
                    if (before <= 0 || message.get("msgId").asLong() < before) {
                        older.add(message);
                    }
                }
                response.putArray("messages").addAll(older.subList(Math.max(0, older.size() - PAGE_SIZE), older.size()));
                break;
            case "reset":
                boolean found = false;
                for (ObjectNode message : talk) {
                    if (message.get("msgId").asLong() == request.path("msgId").asLong()) {
                        message.put("boutEnd", 1);
                        found = true;
                    }
                }
                response.put("ok", found);
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = MAPPER.writeValueAsBytes(response);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private ObjectNode store(List<ObjectNode> talk, ObjectNode message) {
        message.put("msgId", nextMsgId++);
        if (!message.has("sendTime")) {
            message.put("sendTime", System.currentTimeMillis());
        }
        talk.add(message);
        return message;
    }
}
