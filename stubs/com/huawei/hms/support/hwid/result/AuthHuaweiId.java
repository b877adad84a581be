// Stand-in for HMS account (com.huawei.hms.support.hwid, not served): a signed-in Huawei ID.
package com.huawei.hms.support.hwid.result;

/**
 * Holds the five sign-in values passed to its constructor and returns them unchanged; nothing here
 * fills in or checks them.
 */
public class AuthHuaweiId {
    private final String accessToken;
    private final String openId;
    private final String unionId;
    private final String displayName;
    private final String avatarUriString;

    public AuthHuaweiId(String accessToken, String openId, String unionId, String displayName, String avatarUriString) {
        this.accessToken = accessToken;
        this.openId = openId;
        this.unionId = unionId;
        this.displayName = displayName;
        this.avatarUriString = avatarUriString;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatarUriString() {
        return avatarUriString;
    }
}
