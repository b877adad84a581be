/*
 * Derives plain strings from a list of content blocks: one joins the text blocks, the other picks
 * the first image URL. Both skip null blocks and empty content, and neither returns null.
 */
package cn.drabevex.android.circle.content;

import android.text.TextUtils;

import java.util.List;

/**
 * Plain readings of a content block list, for lists, sharing and copying.
 */
public class CirclePostText {

    /**
     * The "text" blocks joined by line breaks, in order; "" for null or no text.
     */
    public static String toPlainText(List<ContentInfo> content) {
        StringBuilder builder = new StringBuilder();
        if (content != null) {
            for (ContentInfo info : content) {
                if (info != null && TextUtils.equals(info.getDataType(), "text") && !TextUtils.isEmpty(info.getDataContent())) {
                    // The separator goes only between texts, so blocks text "a", image, text "",
                    // text "b" give "a\nb" with no leading or trailing break.
                    if (builder.length() > 0) {
                        builder.append("\n");
                    }
                    builder.append(info.getDataContent());
                }
            }
        }
        return builder.toString();
    }

    /**
     * The picture that stands for the content: the URL of the first "image" block, "" when there
     * is none.
     */
    public static String getSummary(List<ContentInfo> content) {
        if (content != null) {
            for (ContentInfo info : content) {
                // Image blocks with an empty URL are skipped, so the first non-empty image wins.
                if (info != null && TextUtils.equals(info.getDataType(), "image") && !TextUtils.isEmpty(info.getDataContent())) {
                    return info.getDataContent();
                }
            }
        }
        return "";
    }
}
