// Stand-in for Umeng share (com.umeng.socialize, not served): the share listener, with the
// (minified) names the callers implement: a = result, c = cancel, d = start.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
    void d(SHARE_MEDIA share_media);

    void a(SHARE_MEDIA share_media);

    void onError(SHARE_MEDIA share_media, Throwable throwable);

    void c(SHARE_MEDIA share_media);
}
