/*
 * Plain holder for one content block, filled through its setters or by JSON parsing; both fields
 * are null until set.
 */
package cn.drabevex.android.circle.content;

/**
 * One block of a post's or a comment's content: dataType "text" (dataContent is the text) or
 * "image" (dataContent is the image's remote URL). Sent and received as JSON lists of these.
 */
public class ContentInfo {
    /**
     * CirclePostText matches this exactly against "text" and "image"; it skips any other value.
     */
    private String dataType;
    private String dataContent;

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDataContent() {
        return dataContent;
    }

    public void setDataContent(String dataContent) {
        this.dataContent = dataContent;
    }
}
