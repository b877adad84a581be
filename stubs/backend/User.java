// Part of the stand-in for the app's API server, which can't be had here (see ApiServer): in memory, no canned answers.
package backend;

/**
 * Stand-in for the app's API server (see ApiServer): one user record as the server keeps it and
 * sends it as "data". Field names are those of the app's user.UserBase getters (getUserId,
 * getToken, getNickName, getAvatar, getGender, getSignature, getPhone, getLpwd, getUserType,
 * getVipType, getVipExpireAt, getMasterId). Tests may change the fields of a stored user.
 */
public class User {
    public String userId;
    public String token;
    public String nickName;
    public String avatar;
    public int gender;
    public String signature;
    public String phone;
    /** "1" when the account has a login password. */
    public String lpwd;
    /** 20..29 is VIP (UserManager.getUserType reads userType first, then vipType). */
    public int userType;
    public int vipType;
    public String vipExpireAt;
    public String masterId;
    /** Wallet balance in yuan, e.g. "12.50" (UserBase.getRedMoney). */
    public String redMoney;
    /** Bean balance, 100 beans a yuan (UserBase.getRedBean). */
    public int redBean;
}
