// Stand-in for Umeng share (com.umeng.socialize, not served): the share platforms the callers name.
// MORE is the system share, the one target this stand-in can reach.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Umeng's enum lists many more platforms.
     */
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA, FACEBOOK, TWITTER, MORE
}
