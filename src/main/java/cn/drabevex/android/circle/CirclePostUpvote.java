/*
 * Keeps a per-user, per-post upvote flag in the app preferences: key builds the preference name
 * from the current user and the post, and isUpvoted and setUpvoted read and write a boolean under
 * that name.
 */
package cn.drabevex.android.circle;

import android.content.Context;

import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.easyandroid.helper.PreferenceUtils;

/**
 * Remembers on the device which posts the logged-in user has upvoted, so the upvote shows as
 * selected when the post is opened again.
 */
public class CirclePostUpvote {

    private static String key(Context context, CirclePost post) {
        UserBase user = UserManager.getUser(context, false);
        // User "42" and post "7" give "circle_post_upvoted_42_7"; with no logged-in user the user
        // part is left empty.
        return "circle_post_upvoted_" + (user == null ? "" : user.getUserId()) + "_" + post.getPostId();
    }

    public static boolean isUpvoted(Context context, CirclePost post) {
        return PreferenceUtils.getBoolean(context, key(context, post), false);
    }

    public static void setUpvoted(Context context, CirclePost post, boolean upvoted) {
        PreferenceUtils.putBoolean(context, key(context, post), upvoted);
    }
}
