// Stand-in for Umeng share (com.umeng.socialize, not served): one entry of the share board.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    public String mKeyword;

    public SnsPlatform(String keyword) {
        this.mKeyword = keyword;
    }
}
