// Part of the stand-in for the app's API server, which can't be had here (see ApiServer): in memory, no canned answers.
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the app's API server (see ApiServer): feedback (feedback.FeedbackApi) and help
 * documents (help.HelpListActivity).
 *
 * Feedback belongs to its sender: the logged-in user (userId + token of a stored user, as params
 * or cookies), else the device (the deviceToken param); "/api/feedback/userList" and "detail"
 * answer only the asker's own entries (a logged-in asker's by userId, else by deviceToken), newest
 * first, "count" a page. An entry is {"id","userId","deviceToken","parentId","tag","content",
 * "images":[urls],"contactInfo","custom","verCode","createAt"}.
 * Help documents {"id","title","content"} are seeded with {@link #addHelpDocument} and listed
 * whole by "/api/helpDocument/list".
 */
public class FeedbackRoutes {
    public static final String PATH_FEEDBACK_ADD = "/api/feedback/add";
    public static final String PATH_FEEDBACK_DETAIL = "/api/feedback/detail";
    public static final String PATH_FEEDBACK_USER_LIST = "/api/feedback/userList";
    public static final String PATH_HELP_DOCUMENT_LIST = "/api/helpDocument/list";

    /** One server's stored feedback (with its owner) and help documents. */
    private static class State {
        final List<Map<String, Object>> feedback = Collections.synchronizedList(new ArrayList<>());
        final List<Map<String, Object>> helpDocuments = Collections.synchronizedList(new ArrayList<>());
    }

    private static final Map<ApiServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Gson GSON = new Gson();

    static void install(ApiServer server) {
        STATES.put(server, new State());
        server.route(PATH_FEEDBACK_ADD, request -> add(server, request));
        server.route(PATH_FEEDBACK_DETAIL, request -> detail(server, request));
        server.route(PATH_FEEDBACK_USER_LIST, request -> userList(server, request));
        server.route(PATH_HELP_DOCUMENT_LIST, request -> ApiServer.Reply.ok(new ArrayList<>(STATES.get(server).helpDocuments)));
    }

    /* ---- seed and read (for tests) ---- */

    /** Stores a help document; ids count up from 1. */
    public static Map<String, Object> addHelpDocument(ApiServer server, String title, String content) {
        List<Map<String, Object>> documents = STATES.get(server).helpDocuments;
        synchronized (documents) {
            Map<String, Object> document = new LinkedHashMap<>();
            document.put("id", documents.size() + 1);
            document.put("title", title);
            document.put("content", content);
            documents.add(document);
            return document;
        }
    }

    /** All stored feedback, oldest first. */
    public static List<Map<String, Object>> feedback(ApiServer server) {
        return STATES.get(server).feedback;
    }

    /* ---- endpoints ---- */

    private static ApiServer.Reply add(ApiServer server, ApiServer.Request request) {
        State state = STATES.get(server);
        List<String> images = request.param("images").isEmpty() ? new ArrayList<>()
                : GSON.fromJson(request.param("images"), new TypeToken<List<String>>() {
                }.getType());
        synchronized (state.feedback) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", state.feedback.size() + 1);
            entry.put("userId", userIdOf(server.loggedIn(request)));
            entry.put("deviceToken", request.param("deviceToken"));
            entry.put("parentId", request.param("parentId"));
            entry.put("tag", request.param("tag"));
            entry.put("content", request.param("content"));
            entry.put("images", images);
            entry.put("contactInfo", request.param("contactInfo"));
            entry.put("custom", request.param("custom"));
            entry.put("verCode", request.param("verCode"));
            entry.put("createAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            state.feedback.add(entry);
            return new ApiServer.Reply(ApiServer.CODE_OK, "感谢您的反馈，我们会尽快处理", entry, null);
        }
    }

    private static ApiServer.Reply detail(ApiServer server, ApiServer.Request request) {
        for (Map<String, Object> entry : own(server, request)) {
            if (String.valueOf(entry.get("id")).equals(request.param("id"))) {
                return ApiServer.Reply.ok(entry);
            }
        }
        return ApiServer.Reply.error(ApiServer.CODE_ERROR, "反馈不存在");
    }

    private static ApiServer.Reply userList(ApiServer server, ApiServer.Request request) {
        List<Map<String, Object>> own = own(server, request);
        Collections.reverse(own);
        int count = request.param("count").isEmpty() ? 20 : Integer.parseInt(request.param("count"));
        int page = request.param("page").isEmpty() ? 1 : Integer.parseInt(request.param("page"));
        int from = Math.min(own.size(), (page - 1) * count);
        return ApiServer.Reply.ok(new ArrayList<>(own.subList(from, Math.min(own.size(), from + count))));
    }

    /** The asker's entries, oldest first; none for an asker with neither login nor device. */
    private static List<Map<String, Object>> own(ApiServer server, ApiServer.Request request) {
        State state = STATES.get(server);
        String userId = userIdOf(server.loggedIn(request));
        String key = userId.isEmpty() ? "deviceToken" : "userId";
        String value = userId.isEmpty() ? request.param("deviceToken") : userId;
        List<Map<String, Object>> own = new ArrayList<>();
        synchronized (state.feedback) {
            for (Map<String, Object> entry : state.feedback) {
                if (!value.isEmpty() && value.equals(entry.get(key))) {
                    own.add(entry);
                }
            }
        }
        return own;
    }

    private static String userIdOf(User user) {
        return user != null ? user.userId : "";
    }
}
