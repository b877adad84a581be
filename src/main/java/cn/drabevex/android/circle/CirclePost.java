/*
 * A read-only post model parsed from the server's answers; only the upvote count can change after
 * parsing.
 */
package cn.drabevex.android.circle;

import cn.drabevex.android.circle.biz.BizInfo;
import cn.drabevex.android.circle.content.ContentInfo;

import java.util.List;

/**
 * One post as the server sends it (/api/circle/postList, /api/circle/postDetail): its title,
 * content blocks, linked items, author, time and counts.
 */
public class CirclePost {
    private String postId;
    private String postTitle;
    private List<ContentInfo> postContent;
    private List<BizInfo> bizInfo;
    private String createUserName;
    private String createUserAvatar;
    /**
     * Kept as the server's text; the list shows it through TimeUtils.formatTime.
     */
    private String createAt;
    private int upvoteQty;
    private int replyQty;

    public String getPostId() {
        return postId;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public List<ContentInfo> getPostContent() {
        return postContent;
    }

    public List<BizInfo> getBizInfo() {
        return bizInfo;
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

    public int getUpvoteQty() {
        return upvoteQty;
    }

    /**
     * The only setter, so a screen can change the shown count in place without reloading the post.
     */
    public void setUpvoteQty(int upvoteQty) {
        this.upvoteQty = upvoteQty;
    }

    public int getReplyQty() {
        return replyQty;
    }
}
