/*
 * Read-only holder for one feedback entry: there are no setters, so its values come from parsing,
 * and fields the data lacks stay null.
 */
package cn.drabevex.android.feedback;

import java.util.List;

/**
 * One feedback entry of the user's list (/api/feedback/userList): its tag, text, the remote URLs
 * of its images and when it was sent, as the server formats it.
 */
public class Feedback {
    private String tag;
    private String content;
    private List<String> images;
    /**
     * Kept as the server's text and not parsed into a date.
     */
    private String createAt;

    public String getTag() {
        return tag;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImages() {
        return images;
    }

    public String getCreateAt() {
        return createAt;
    }
}
