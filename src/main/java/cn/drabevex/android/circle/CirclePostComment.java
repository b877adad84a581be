/*
 * A read-only comment model with no setters. Its content is a list of the same ContentInfo blocks
 * a post uses.
 */
package cn.drabevex.android.circle;

import cn.drabevex.android.circle.content.ContentInfo;

import java.util.List;

/**
 * One comment of a post (the "commentList" of /api/circle/postDetail): its content blocks, author
 * and time.
 */
public class CirclePostComment {
    private String commentId;
    private List<ContentInfo> commentContent;
    private String createUserName;
    private String createUserAvatar;
    private String createAt;

    public String getCommentId() {
        return commentId;
    }

    public List<ContentInfo> getCommentContent() {
        return commentContent;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public String getCreateUserAvatar() {
        return createUserAvatar;
    }

    public String getCreateAt() {
        return createAt;
    }
}
