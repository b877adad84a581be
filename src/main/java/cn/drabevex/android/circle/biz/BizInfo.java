/*
 * Plain holder of what a post links to, set and read through its accessors; both fields are null
 * until set.
 */
package cn.drabevex.android.circle.biz;

/**
 * Something a post links to: bizType names what it is (e.g. "goods") and bizId which one.
 */
public class BizInfo {
    /**
     * CirclePostBiz shows only the items whose bizType equals "goods".
     */
    private String bizType;
    private String bizId;

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }
}
