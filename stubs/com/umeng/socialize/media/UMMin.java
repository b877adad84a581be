// Stand-in for Umeng share (com.umeng.socialize, not served): a WeChat mini program; its url is
// the web page shown where the mini program can't open.
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {
    /**
     * path and userName are never read here; ShareAction shares only the web page link.
     */
    private String path;
    private String userName;

    public UMMin(String url) {
        super(url);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
