/*
 * Builds the POST requests of the community posts. Each starts from the context's activity
 * arguments and adds its own fields.
 */
package cn.drabevex.android.circle;

import android.content.Context;

import androidx.collection.ArrayMap;

import cn.drabevex.android.circle.biz.BizInfo;
import cn.drabevex.android.circle.content.ContentInfo;
import cn.drabevex.easyandroid.helper.IntentArgs;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;

import java.util.List;

/**
 * Requests of the community posts. Each returns the prepared request without sending it; the
 * caller chooses how to execute it. The logged-in user travels with every request (EasyHttpPost).
 * Content blocks and linked items are sent as JSON lists.
 */
public class CirclePostApi {

    /**
     * One page of posts, newest first; an empty circleId lists every circle.
     */
    public static EasyHttpPost getPostList(Context context, String circleId, int count, int page) {
        // The base parameters come from IntentArgs.getActivityArgs for this context. The fields
        // below are put on top and replace any of the same name.
        ArrayMap<String, String> params = IntentArgs.getActivityArgs(context);
        // "" + circleId turns null into the text "null", not an empty string; the same holds for
        // every "" + field in this class.
        params.put("circleId", "" + circleId);
        params.put("count", "" + count);
        // Pages start at 1: page 3 is sent as "3", while 0 or any negative page is sent as "1".
        params.put("page", page < 1 ? "1" : "" + page);
        return EasyHttp.post(context).url("/api/circle/postList").params(params);
    }

    /**
     * The post as data, and the given page of its comments (oldest first) as "commentList" of
     * the extra.
     */
    public static EasyHttpPost getPostDetail(Context context, String postId, int page) {
        ArrayMap<String, String> params = IntentArgs.getActivityArgs(context);
        params.put("postId", "" + postId);
        // The caller cannot choose how many comments come back; the count is EasyHttp's configured
        // page size.
        params.put("count", "" + EasyHttp.getPageSize(context));
        params.put("page", page < 1 ? "1" : "" + page);
        return EasyHttp.post(context).url("/api/circle/postDetail").params(params);
    }

    public static EasyHttpPost addPost(Context context, String circleId, String postTitle, List<ContentInfo> postContent, List<BizInfo> bizInfo, String postTag, String location, String custom) {
        ArrayMap<String, String> params = IntentArgs.getActivityArgs(context);
        params.put("circleId", "" + circleId);
        params.put("postTitle", "" + postTitle);
        params.put("postContent", JsonUtils.toJson(postContent));
        params.put("bizInfo", JsonUtils.toJson(bizInfo));
        params.put("postTag", "" + postTag);
        params.put("location", "" + location);
        params.put("custom", "" + custom);
        return EasyHttp.post(context).url("/api/circle/postAdd").params(params);
    }

    public static EasyHttpPost submitComment(Context context, String postId, List<ContentInfo> commentContent) {
        ArrayMap<String, String> params = IntentArgs.getActivityArgs(context);
        params.put("postId", "" + postId);
        params.put("commentContent", JsonUtils.toJson(commentContent));
        return EasyHttp.post(context).url("/api/circle/commentAdd").params(params);
    }

    /**
     * The upvote and report requests carry only an id on top of the base parameters. reportComment
     * sends the comment's id, not the post's.
     */
    public static EasyHttpPost upvotePost(Context context, String postId) {
        ArrayMap<String, String> params = IntentArgs.getActivityArgs(context);
        params.put("postId", "" + postId);
        return EasyHttp.post(context).url("/api/circle/postUpvote").params(params);
    }

    public static EasyHttpPost reportPost(Context context, String postId) {
        ArrayMap<String, String> params = IntentArgs.getActivityArgs(context);
        params.put("postId", "" + postId);
        return EasyHttp.post(context).url("/api/circle/postReport").params(params);
    }

    public static EasyHttpPost reportComment(Context context, String commentId) {
        ArrayMap<String, String> params = IntentArgs.getActivityArgs(context);
        params.put("commentId", "" + commentId);
        return EasyHttp.post(context).url("/api/circle/commentReport").params(params);
    }
}
