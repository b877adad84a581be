// Stand-in for Umeng share (com.umeng.socialize, not served): a web page (link card).
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url, String title, String description, UMImage thumb) {
        super(url);
        this.title = title;
        this.description = description;
        this.thumb = thumb;
    }
}
