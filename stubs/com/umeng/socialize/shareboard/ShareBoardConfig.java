// Stand-in for Umeng share (com.umeng.socialize, not served): share board display settings.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    boolean cancelButtonVisible = true;

    public ShareBoardConfig setCancelButtonVisibility(boolean visible) {
        this.cancelButtonVisible = visible;
        return this;
    }
}
