// Stand-in for the app's API server, which can't be had here: in memory, no canned answers (details below).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * Stand-in for the app's API server (the maker's server behind every relative "/api/..." path,
 * joined to AppStatus.getBaseUrl), which can't be had here. It keeps its state in memory and its
 * behaviour comes from what the app's callers send and expect (EasyHttpGet/EasyHttpPost params,
 * the EasyHttpRequest parsers, ResponseHandler codes); it gives no canned answers: what it returns
 * is what was stored, by the app's own requests or by a test's seed calls.
 *
 * Protocol: GET query or POST form (application/x-www-form-urlencoded, or multipart/form-data
 * with its file parts in {@link Request#files}); the app adds timestamp,
 * nonce and sign (the sign key is a hidden string, so the sign is not verified) and, for an
 * encrypted post, sends only "encryption" (the JSON of the params, encrypted by the app's
 * EasyJinUtils stand-in, which this server reads back with the same stand-in). The logged-in user
 * travels as the userId and token params (EasyHttpGet/EasyHttpPost), or as the token/userId
 * cookies UserManager sets. Every answer is HTTP 200 with
 * {"code":0,"message":"...","data":&lt;object or list&gt;,"extra":...}; errors carry a non-zero code
 * and a message (11001 login required, 11002 login invalid route to the login screen). An unknown
 * path is HTTP 404.
 * A {@link RawReply} (a file the server holds) is sent as the file itself.
 *
 * Endpoints are a map from path to {@link Handler}: later work adds its own with {@link #route}.
 */
public class ApiServer {
    public static final int CODE_OK = 0;
    public static final int CODE_ERROR = -1;
    public static final int CODE_LOGIN_REQUIRED = 11001;
    public static final int CODE_LOGIN_INVALID = 11002;

    public static final String PATH_PRELOAD_LIST = "/api/common/preloadlist";
    public static final String PATH_AUTO_UPDATE = "/api/common/autoUpdate";
    public static final String PATH_SUBSCRIBE_TOPIC_TAGS = "/api/push/subscribeTopicTags";
    public static final String PATH_UNSUBSCRIBE_TOPIC_TAGS = "/api/push/unsubscribeTopicTags";
    public static final String PATH_PUSH_SEND = "/api/push/pushSend";
    /** The value of the app's string resource api_user_token_login. */
    public static final String PATH_USER_TOKEN_LOGIN = "/api/user/userTokenLogin";
    /** notification.NotificationApi.showInfo (asked when the "show_notification_info" preload is "1"). */
    public static final String PATH_NOTIFICATION_INFO = "/api/notification/notificationInfo";

    /** One endpoint: reads the request, answers a {@link Reply}. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** A request as the handlers see it: path, method, params (query, form, decrypted), cookies. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> cookies;
        /** Multipart file parts by field name (empty for a plain form). */
        public final Map<String, Upload> files = new LinkedHashMap<>();

        Request(String method, String path, Map<String, String> params, Map<String, String> cookies) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.cookies = cookies;
        }

        /** The param, or "" when it is missing or was sent as the text "null". */
        public String param(String name) {
            String value = params.get(name);
            return value == null || value.equals("null") ? "" : value;
        }

        /** The param, else the cookie of that name (UserManager sets token and userId cookies). */
        public String paramOrCookie(String name) {
            String value = param(name);
            if (value.isEmpty()) {
                value = cookies.getOrDefault(name, "");
            }
            return value;
        }
    }

    /** An answer: code, message, data (object or list, may be null), extra (may be null). A list goes with an empty message. */
    public static class Reply {
        public final int code;
        public final String message;
        public final Object data;
        public final Object extra;

        public Reply(int code, String message, Object data, Object extra) {
            this.code = code;
            this.message = message;
            this.data = data;
            this.extra = extra;
        }

        public static Reply ok(Object data) {
            return new Reply(CODE_OK, data instanceof List ? "" : "ok", data, null);
        }

        public static Reply error(int code, String message) {
            return new Reply(code, message, null, null);
        }
    }

    /** An answer sent as it is (a stored file), not as the JSON envelope. */
    public static class RawReply extends Reply {
        public final String contentType;
        public final byte[] body;

        public RawReply(String contentType, byte[] body) {
            super(CODE_OK, "", null, null);
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** An HTTP redirect (302) to location, as a short link answers. */
    public static class RedirectReply extends Reply {
        public final String location;

        public RedirectReply(String location) {
            super(CODE_OK, "", null, null);
            this.location = location;
        }
    }

    /** One file part of a multipart/form-data post. */
    public static class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private HttpServer server;

    /** Reads an "encryption" param back into the plain params' JSON. */
    private Function<String, String> decrypter = ApiServer::easyJinDecrypt;

    // State, in plain maps.
    private final Map<String, String> preloads = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, User> users = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Set<String>> topicTags = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Map<String, String>> notifications = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> pushes = Collections.synchronizedList(new ArrayList<>());
    private volatile AppRelease latestVersion;
    private volatile long clockSkewMillis;
    private final AtomicLong nextUserId = new AtomicLong(10001);
    private final SecureRandom random = new SecureRandom();

    public ApiServer() {
        route(PATH_PRELOAD_LIST, this::preloadList);
        route(PATH_USER_TOKEN_LOGIN, this::userTokenLogin);
        route(PATH_AUTO_UPDATE, this::autoUpdate);
        route(PATH_SUBSCRIBE_TOPIC_TAGS, request -> topicTags(request, true));
        route(PATH_UNSUBSCRIBE_TOPIC_TAGS, request -> topicTags(request, false));
        route(PATH_PUSH_SEND, this::pushSend);
        route(PATH_NOTIFICATION_INFO, this::notificationInfo);
        GameRoutes.install(this);
        OssRoutes.install(this);
        FeedbackRoutes.install(this);
        UserRoutes.install(this);
        VipRoutes.install(this);
        GameResetRoutes.install(this);
        AddressRoutes.install(this);
        AudioRoutes.install(this);
        CircleRoutes.install(this);
        CouponRoutes.install(this);
    }

    /** Adds or replaces the endpoint at path. */
    public ApiServer route(String path, Handler handler) {
        routes.put(path, handler);
        return this;
    }

    /** Starts on 127.0.0.1 at port (0 = any free port). */
    public ApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::dispatch);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void setDecrypter(Function<String, String> decrypter) {
        this.decrypter = decrypter;
    }

    /* ---- seed and read (for tests) ---- */

    /** A server-driven setting, sent by the preload list. */
    public void putPreload(String key, String value) {
        preloads.put(key, value);
    }

    public Map<String, String> preloads() {
        return preloads;
    }

    /** Moves this server's clock (the "timestamp" preload) by millis from the machine's. */
    public void setClockSkew(long millis) {
        clockSkewMillis = millis;
    }

    /** The release the update check answers with; null = none known. */
    public AppRelease setLatestVersion(long verCode, String verName, long minVerCode, String updateContent) {
        AppRelease release = new AppRelease();
        release.verCode = verCode;
        release.verName = verName;
        release.minVerCode = minVerCode;
        release.updateContent = updateContent;
        latestVersion = release;
        return release;
    }

    public AppRelease latestVersion() {
        return latestVersion;
    }

    /** Stores a new user with a fresh id and token; its fields may be changed afterwards. */
    public User addUser(String nickName) {
        User user = new User();
        user.userId = "" + nextUserId.getAndIncrement();
        user.token = newToken();
        user.nickName = nickName;
        users.put(user.userId, user);
        return user;
    }

    /** Users by userId. */
    public Map<String, User> users() {
        return users;
    }

    /** Subscribed topics by device (deviceToken, else brandToken). */
    public Map<String, Set<String>> topicTags() {
        return topicTags;
    }

    /** Pushes sent: {"uid","alias_type","title","text","after_open","custom","start_time"}. */
    public List<Map<String, String>> pushes() {
        return pushes;
    }

    /** Stores a notice {"id","title","content"}; ids count up from 1. */
    public Map<String, String> addNotification(String title, String content) {
        synchronized (notifications) {
            Map<String, String> notice = new LinkedHashMap<>();
            notice.put("id", "" + (notifications.size() + 1));
            notice.put("title", title);
            notice.put("content", content);
            notifications.add(notice);
            return notice;
        }
    }

    /* ---- endpoints ---- */

    /** Key/value list [{"key","value"}], ending with "timestamp" = this server's clock in ms. */
    private Reply preloadList(Request request) {
        List<Map<String, String>> list = new ArrayList<>();
        synchronized (preloads) {
            for (Map.Entry<String, String> entry : preloads.entrySet()) {
                list.add(preload(entry.getKey(), entry.getValue()));
            }
        }
        list.add(preload("timestamp", "" + (System.currentTimeMillis() + clockSkewMillis)));
        return Reply.ok(list);
    }

    private static Map<String, String> preload(String key, String value) {
        Map<String, String> item = new LinkedHashMap<>();
        item.put("key", key);
        item.put("value", value);
        return item;
    }

    /** userId + token of a stored user: that user's record; else 11001 / 11002. */
    private Reply userTokenLogin(Request request) {
        User user = loggedIn(request);
        return user != null ? Reply.ok(user) : loginError(request);
    }

    /** The stored user whose userId and token the request carries, else null. */
    public User loggedIn(Request request) {
        User user = users.get(request.paramOrCookie("userId"));
        String token = request.paramOrCookie("token");
        return user != null && !token.isEmpty() && token.equals(user.token) ? user : null;
    }

    /** 11001 when no login was sent, 11002 when it is not valid. */
    public static Reply loginError(Request request) {
        if (request.paramOrCookie("userId").isEmpty() || request.paramOrCookie("token").isEmpty()) {
            return Reply.error(CODE_LOGIN_REQUIRED, "请先登录");
        }
        return Reply.error(CODE_LOGIN_INVALID, "登录已失效，请重新登录");
    }

    /** The latest release; the app compares its own verCode with it. */
    private Reply autoUpdate(Request request) {
        AppRelease release = latestVersion;
        if (release == null) {
            return Reply.error(CODE_ERROR, "暂无版本信息");
        }
        return Reply.ok(release);
    }

    /** Adds topic to the device's tags, or removes it. */
    private Reply topicTags(Request request, boolean subscribe) {
        String topic = request.param("topic");
        String device = request.param("deviceToken");
        if (device.isEmpty()) {
            device = request.param("brandToken");
        }
        if (topic.isEmpty() || device.isEmpty()) {
            return Reply.error(CODE_ERROR, "topic and device token are required");
        }
        synchronized (topicTags) {
            Set<String> tags = topicTags.computeIfAbsent(device, k -> new LinkedHashSet<>());
            if (subscribe) {
                tags.add(topic);
            } else {
                tags.remove(topic);
            }
        }
        return Reply.ok(null);
    }

    /** Records a push to the user whose userId is the uid param; answers the push. */
    private Reply pushSend(Request request) {
        if (!users.containsKey(request.param("uid"))) {
            return Reply.error(CODE_ERROR, "用户不存在");
        }
        Map<String, String> push = new LinkedHashMap<>();
        for (String name : new String[]{"uid", "alias_type", "title", "text", "after_open", "custom", "start_time"}) {
            push.put(name, request.param(name));
        }
        pushes.add(push);
        return Reply.ok(push);
    }

    /** The newest notice if its id is above the lastId param (empty = none seen); else no data. */
    private Reply notificationInfo(Request request) {
        long lastId = request.param("lastId").isEmpty() ? 0 : Long.parseLong(request.param("lastId"));
        synchronized (notifications) {
            if (notifications.size() > lastId) {
                return Reply.ok(notifications.get(notifications.size() - 1));
            }
        }
        return Reply.ok(null);
    }

    /* ---- plumbing ---- */

    private String newToken() {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            token.append(String.format("%02x", random.nextInt(256)));
        }
        return token.toString();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Handler handler = routes.get(path);
            if (handler == null) {
                send(exchange, 404, "{\"code\":404,\"message\":\"not found: " + path + "\"}");
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            // The app appends GET params without encoding them, so a '+' there is a '+'.
            parseQuery(exchange.getRequestURI().getRawQuery(), params, false);
            Map<String, Upload> files = new LinkedHashMap<>();
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                try (InputStream in = exchange.getRequestBody()) {
                    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                    if (contentType != null && contentType.startsWith("multipart/form-data")) {
                        parseMultipart(in.readAllBytes(), contentType, params, files);
                    } else {
                        parseQuery(new String(in.readAllBytes(), StandardCharsets.UTF_8), params, true);
                    }
                }
            }
            Reply reply;
            if (params.containsKey("encryption") && !readEncrypted(params.get("encryption"), params)) {
                reply = Reply.error(CODE_ERROR, "encrypted params can't be read");
            } else {
                Request request = new Request(exchange.getRequestMethod(), path, params, parseCookies(exchange.getRequestHeaders().getFirst("Cookie")));
                request.files.putAll(files);
                try {
                    reply = handler.handle(request);
                } catch (Exception e) {
                    reply = Reply.error(CODE_ERROR, "" + e.getMessage());
                }
            }
            if (reply instanceof RedirectReply) {
                exchange.getResponseHeaders().set("Location", ((RedirectReply) reply).location);
                exchange.sendResponseHeaders(302, -1);
            } else if (reply instanceof RawReply) {
                sendRaw(exchange, ((RawReply) reply).contentType, ((RawReply) reply).body);
            } else {
                send(exchange, 200, toJson(reply));
            }
        } finally {
            exchange.close();
        }
    }

    /** Code first, so a success body starts with {"code":0, as EasyHttpRequest's cache expects. */
    private String toJson(Reply reply) {
        JsonObject json = new JsonObject();
        json.addProperty("code", reply.code);
        json.addProperty("message", reply.message == null ? "" : reply.message);
        if (reply.data != null) {
            json.add("data", reply.data instanceof JsonElement ? (JsonElement) reply.data : gson.toJsonTree(reply.data));
        }
        if (reply.extra != null) {
            json.add("extra", reply.extra instanceof JsonElement ? (JsonElement) reply.extra : gson.toJsonTree(reply.extra));
        }
        return gson.toJson(json);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendRaw(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Text parts go to params, file parts (those with a filename) to files. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, Upload> files) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName == null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                String type = "application/octet-stream";
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        type = line.substring(13).trim();
                    }
                }
                files.put(name, new Upload(fileName, type, content));
            }
            start = next;
        }
    }

    private static String headerValue(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void parseQuery(String query, Map<String, String> params, boolean plusIsSpace) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(name, plusIsSpace), decode(value, plusIsSpace));
        }
    }

    private static String decode(String text, boolean plusIsSpace) {
        try {
            return URLDecoder.decode(plusIsSpace ? text : text.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static Map<String, String> parseCookies(String header) {
        Map<String, String> cookies = new LinkedHashMap<>();
        if (header != null) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    /** Puts the decrypted JSON object's members into params; false when it can't be read. */
    private boolean readEncrypted(String encryption, Map<String, String> params) {
        try {
            String plain = decrypter == null ? null : decrypter.apply(encryption);
            if (plain == null || plain.isEmpty()) {
                return false;
            }
            JsonObject json = gson.fromJson(plain, JsonObject.class);
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                JsonElement value = entry.getValue();
                params.put(entry.getKey(), value == null || value.isJsonNull() ? "null" : value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
            params.remove("encryption");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The app encrypts with its EasyJinUtils stand-in (a key of its own, not the maker's); the
     * server shares that stand-in, as the real server shares the real key.
     */
    private static String easyJinDecrypt(String encryption) {
        try {
            Class<?> jin = Class.forName("cn.drabevex.easyandroid.easyjni.EasyJinUtils", true, ApiServer.class.getClassLoader());
            Method aesDecrypt = jin.getMethod("aesDecrypt", String.class);
            return (String) aesDecrypt.invoke(null, encryption);
        } catch (Exception e) {
            return null;
        }
    }
}
