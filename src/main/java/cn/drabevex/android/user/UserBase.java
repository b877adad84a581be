/*
 * Read-only user record with no setters and no constructor, so its values come from parsing, and a
 * field the data lacks stays null or 0.
 */
package cn.drabevex.android.user;

/**
 * The user record the server sends (and UserManager keeps, encrypted, as JSON). VIP comes only
 * from here: vipType 20-29, or userType 20-29.
 */
public class UserBase {
    private String userId;
    private String token;
    private String nickName;
    private String avatar;
    private int gender;
    private String signature;
    private String phone;
    private String lpwd;
    /**
     * userType and vipType are plain ints, so a missing value reads as 0, which is outside the VIP
     * range.
     */
    private int userType;
    private int vipType;
    /**
     * Kept as the server's text and not parsed here.
     */
    private String vipExpireAt;
    private String masterId;
    /**
     * redMoney is held as text, while redBean is an int count.
     */
    private String redMoney;
    private int redBean;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public String getSignature() {
        return signature;
    }

    public String getPhone() {
        return phone;
    }

    public String getLpwd() {
        return lpwd;
    }

    public int getUserType() {
        return userType;
    }

    public int getVipType() {
        return vipType;
    }

    public String getVipExpireAt() {
        return vipExpireAt;
    }

    public String getMasterId() {
        return masterId;
    }

    public String getRedMoney() {
        return redMoney;
    }

    public int getRedBean() {
        return redBean;
    }
}
