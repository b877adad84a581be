// Part of the stand-in for the app's API server, which can't be had here (see ApiServer): in memory, no canned answers.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the app's API server (see ApiServer): community posts (circle.CirclePostApi) and
 * short links (shorturl.ShortUrlHelper).
 *
 * A post is {"postId","circleId","postTitle","postContent":[{"dataType","dataContent"}],
 * "bizInfo":[{"bizType","bizId"}],"postTag","location","custom","createUserId","createUserName",
 * "createUserAvatar","createAt","upvoteQty","replyQty"}; the author's name and avatar come from
 * the user record. "/api/circle/postList" pages the posts newest first (by circleId when given);
 * "/api/circle/postDetail" answers the post as data and one page of its comments, oldest first, as
 * "commentList" of the extra. A comment is {"commentId","postId","commentContent":[...],
 * "createUserId","createUserName","createUserAvatar","createAt"}. Adding posts and comments,
 * upvoting (once per user) and reporting need a logged-in user (userId + token of a stored user,
 * as params or cookies); reports are kept as {"type":"post"|"comment","id","userId"}.
 *
 * "/api/common/shorten" answers {"shortUrl","longUrl"} for the longUrl param (the same short URL
 * for the same long URL); the short URL is "/s/&lt;code&gt;" on this server and redirects there.
 */
public class CircleRoutes {
    public static final String PATH_POST_LIST = "/api/circle/postList";
    public static final String PATH_POST_DETAIL = "/api/circle/postDetail";
    public static final String PATH_POST_ADD = "/api/circle/postAdd";
    public static final String PATH_COMMENT_ADD = "/api/circle/commentAdd";
    public static final String PATH_POST_UPVOTE = "/api/circle/postUpvote";
    public static final String PATH_POST_REPORT = "/api/circle/postReport";
    public static final String PATH_COMMENT_REPORT = "/api/circle/commentReport";
    public static final String PATH_SHORTEN = "/api/common/shorten";
    public static final String SHORT_PATH_PREFIX = "/s/";

    /** One server's posts, comments, upvotes, reports and short links. */
    private static class State {
        final List<Map<String, Object>> posts = new ArrayList<>();
        final List<Map<String, Object>> comments = new ArrayList<>();
        final Map<String, Set<String>> upvotes = new LinkedHashMap<>();
        final List<Map<String, String>> reports = new ArrayList<>();
        /** Long URL by code. */
        final Map<String, String> shortUrls = new LinkedHashMap<>();
    }

    private static final Map<ApiServer, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String CODE_CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    static void install(ApiServer server) {
        State state = new State();
        STATES.put(server, state);
        server.route(PATH_POST_LIST, request -> postList(state, request));
        server.route(PATH_POST_DETAIL, request -> postDetail(state, request));
        server.route(PATH_POST_ADD, request -> postAdd(server, state, request));
        server.route(PATH_COMMENT_ADD, request -> commentAdd(server, state, request));
        server.route(PATH_POST_UPVOTE, request -> postUpvote(server, state, request));
        server.route(PATH_POST_REPORT, request -> report(server, state, request, "post"));
        server.route(PATH_COMMENT_REPORT, request -> report(server, state, request, "comment"));
        server.route(PATH_SHORTEN, request -> shorten(server, state, request));
    }

    /* ---- read (for tests) ---- */

    /** All stored posts, oldest first. */
    public static List<Map<String, Object>> posts(ApiServer server) {
        return STATES.get(server).posts;
    }

    /** All stored comments, oldest first. */
    public static List<Map<String, Object>> comments(ApiServer server) {
        return STATES.get(server).comments;
    }

    /** The users who upvoted each post, by postId. */
    public static Map<String, Set<String>> upvotes(ApiServer server) {
        return STATES.get(server).upvotes;
    }

    /** All stored reports, oldest first. */
    public static List<Map<String, String>> reports(ApiServer server) {
        return STATES.get(server).reports;
    }

    /* ---- endpoints ---- */

    private static ApiServer.Reply postList(State state, ApiServer.Request request) {
        String circleId = request.param("circleId");
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (state) {
            for (Map<String, Object> post : state.posts) {
                if (circleId.isEmpty() || circleId.equals(post.get("circleId"))) {
                    list.add(0, new LinkedHashMap<>(post));
                }
            }
        }
        return ApiServer.Reply.ok(page(list, request));
    }

    private static ApiServer.Reply postDetail(State state, ApiServer.Request request) {
        synchronized (state) {
            Map<String, Object> post = find(state.posts, "postId", request.param("postId"));
            if (post == null) {
                return ApiServer.Reply.error(ApiServer.CODE_ERROR, "帖子不存在");
            }
            List<Map<String, Object>> comments = new ArrayList<>();
            for (Map<String, Object> comment : state.comments) {
                if (post.get("postId").equals(comment.get("postId"))) {
                    comments.add(comment);
                }
            }
            JsonObject extra = new JsonObject();
            extra.add("commentList", GSON.toJsonTree(page(comments, request)));
            return new ApiServer.Reply(ApiServer.CODE_OK, "ok", new LinkedHashMap<>(post), extra);
        }
    }

    private static ApiServer.Reply postAdd(ApiServer server, State state, ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.Reply.error(ApiServer.CODE_LOGIN_REQUIRED, "请先登录");
        }
        JsonArray content = jsonList(request.param("postContent"));
        if (request.param("postTitle").isEmpty() && content.size() == 0) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "帖子内容不能为空");
        }
        synchronized (state) {
            Map<String, Object> post = new LinkedHashMap<>();
            post.put("postId", "" + (state.posts.size() + 1));
            post.put("circleId", request.param("circleId"));
            post.put("postTitle", request.param("postTitle"));
            post.put("postContent", content);
            post.put("bizInfo", jsonList(request.param("bizInfo")));
            post.put("postTag", request.param("postTag"));
            post.put("location", request.param("location"));
            post.put("custom", request.param("custom"));
            putAuthor(post, user);
            post.put("upvoteQty", 0);
            post.put("replyQty", 0);
            state.posts.add(post);
            return new ApiServer.Reply(ApiServer.CODE_OK, "发布成功", post, null);
        }
    }

    private static ApiServer.Reply commentAdd(ApiServer server, State state, ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.Reply.error(ApiServer.CODE_LOGIN_REQUIRED, "请先登录");
        }
        JsonArray content = jsonList(request.param("commentContent"));
        if (content.size() == 0) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "评论内容不能为空");
        }
        synchronized (state) {
            Map<String, Object> post = find(state.posts, "postId", request.param("postId"));
            if (post == null) {
                return ApiServer.Reply.error(ApiServer.CODE_ERROR, "帖子不存在");
            }
            Map<String, Object> comment = new LinkedHashMap<>();
            comment.put("commentId", "" + (state.comments.size() + 1));
            comment.put("postId", post.get("postId"));
            comment.put("commentContent", content);
            putAuthor(comment, user);
            state.comments.add(comment);
            post.put("replyQty", (Integer) post.get("replyQty") + 1);
            return new ApiServer.Reply(ApiServer.CODE_OK, "评论成功", comment, null);
        }
    }

    private static ApiServer.Reply postUpvote(ApiServer server, State state, ApiServer.Request request) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.Reply.error(ApiServer.CODE_LOGIN_REQUIRED, "请先登录");
        }
        synchronized (state) {
            Map<String, Object> post = find(state.posts, "postId", request.param("postId"));
            if (post == null) {
                return ApiServer.Reply.error(ApiServer.CODE_ERROR, "帖子不存在");
            }
            if (!state.upvotes.computeIfAbsent((String) post.get("postId"), k -> new LinkedHashSet<>()).add(user.userId)) {
                return ApiServer.Reply.error(ApiServer.CODE_ERROR, "已经赞过了");
            }
            post.put("upvoteQty", (Integer) post.get("upvoteQty") + 1);
            return new ApiServer.Reply(ApiServer.CODE_OK, "点赞成功", null, null);
        }
    }

    private static ApiServer.Reply report(ApiServer server, State state, ApiServer.Request request, String type) {
        User user = server.loggedIn(request);
        if (user == null) {
            return ApiServer.Reply.error(ApiServer.CODE_LOGIN_REQUIRED, "请先登录");
        }
        String id = request.param(type + "Id");
        synchronized (state) {
            if (find(type.equals("post") ? state.posts : state.comments, type + "Id", id) == null) {
                return ApiServer.Reply.error(ApiServer.CODE_ERROR, "内容不存在");
            }
            Map<String, String> report = new LinkedHashMap<>();
            report.put("type", type);
            report.put("id", id);
            report.put("userId", user.userId);
            state.reports.add(report);
        }
        return new ApiServer.Reply(ApiServer.CODE_OK, "举报成功，我们会尽快处理", null, null);
    }

    private static ApiServer.Reply shorten(ApiServer server, State state, ApiServer.Request request) {
        String longUrl = request.param("longUrl");
        if (!longUrl.startsWith("http://") && !longUrl.startsWith("https://")) {
            return ApiServer.Reply.error(ApiServer.CODE_ERROR, "链接无效");
        }
        String code = null;
        synchronized (state) {
            for (Map.Entry<String, String> entry : state.shortUrls.entrySet()) {
                if (entry.getValue().equals(longUrl)) {
                    code = entry.getKey();
                }
            }
            while (code == null) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    builder.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
                }
                code = state.shortUrls.containsKey(builder.toString()) ? null : builder.toString();
            }
            state.shortUrls.put(code, longUrl);
        }
        server.route(SHORT_PATH_PREFIX + code, served -> new ApiServer.RedirectReply(longUrl));
        Map<String, String> shortUrl = new LinkedHashMap<>();
        shortUrl.put("shortUrl", server.getBaseUrl() + SHORT_PATH_PREFIX + code);
        shortUrl.put("longUrl", longUrl);
        return ApiServer.Reply.ok(shortUrl);
    }

    /* ---- helpers ---- */

    /** The "page" (from 1) of "count" items (20 when absent). */
    private static <T> List<T> page(List<T> list, ApiServer.Request request) {
        int count = request.param("count").isEmpty() ? 20 : Integer.parseInt(request.param("count"));
        int page = request.param("page").isEmpty() ? 1 : Integer.parseInt(request.param("page"));
        int from = Math.min(list.size(), (Math.max(page, 1) - 1) * count);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + count)));
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String key, String id) {
        for (Map<String, Object> item : items) {
            if (item.get(key).equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static void putAuthor(Map<String, Object> item, User user) {
        item.put("createUserId", user.userId);
        item.put("createUserName", user.nickName);
        item.put("createUserAvatar", user.avatar);
        item.put("createAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
    }

    /** A JSON list param; an empty or "null" param is an empty list. */
    private static JsonArray jsonList(String json) {
        JsonElement element = json.isEmpty() ? null : GSON.fromJson(json, JsonElement.class);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }
}
