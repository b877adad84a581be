// Stand-in for Umeng share (com.umeng.socialize, not served): keeps the platform ids, secrets and
// file provider authorities the app configures.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    static final Map<SHARE_MEDIA, String[]> configs = new HashMap<>();
    static final Map<SHARE_MEDIA, String> fileProviders = new HashMap<>();

    /**
     * These ids are only kept, and the ShareAction and UMShareAPI here never read them, whereas
     * Umeng hands them to each platform's SDK.
     */
    public static void setQQZone(String appId, String appSecret) {
        configs.put(SHARE_MEDIA.QQ, new String[]{appId, appSecret});
        configs.put(SHARE_MEDIA.QZONE, new String[]{appId, appSecret});
    }

    public static void setQQFileProvider(String authority) {
        fileProviders.put(SHARE_MEDIA.QQ, authority);
        fileProviders.put(SHARE_MEDIA.QZONE, authority);
    }

    public static void setWeixin(String appId, String appSecret) {
        configs.put(SHARE_MEDIA.WEIXIN, new String[]{appId, appSecret});
        configs.put(SHARE_MEDIA.WEIXIN_CIRCLE, new String[]{appId, appSecret});
    }

    public static void setWXFileProvider(String authority) {
        fileProviders.put(SHARE_MEDIA.WEIXIN, authority);
        fileProviders.put(SHARE_MEDIA.WEIXIN_CIRCLE, authority);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        configs.put(SHARE_MEDIA.SINA, new String[]{appKey, appSecret, redirectUrl});
    }

    public static void setSinaFileProvider(String authority) {
        fileProviders.put(SHARE_MEDIA.SINA, authority);
    }
}
