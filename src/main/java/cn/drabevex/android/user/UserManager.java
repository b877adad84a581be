/*
 * Keeps the signed-in user and answers questions about it: which login methods are available, the
 * user's resolved type and VIP status, and the matching icon and label resources. The user is
 * cached in the static currentUser field and backed by an encrypted preference. loadUser fills the
 * cache from that preference on first use, saveCurrentUser writes the cache, preference, push
 * alias and cookies together, and clearCurrentUser resets them. handleLoginResponse turns a server
 * reply into a UserApi.LoginResult and saves or clears the user depending on its code. VIP-only
 * preference helpers and a stored list of input IDs build on the same checks.
 */
package cn.drabevex.android.user;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.android.common.ResponseHandler;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.hms.HuaweiHelper;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.ClassChecker;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.http.EasyHttpCookie;
import cn.drabevex.easyandroid.util.res.ResUtils;
import cn.drabevex.easyandroid.util.umeng.UmengShareHelper;

import com.google.gson.JsonObject;

import java.util.List;

public class UserManager {
    /**
     * In-memory copy of the stored user. It stays null until loadUser or saveCurrentUser sets it
     * and is reset by clearCurrentUser. Once set, loadUser returns it without rereading
     * preferences.
     */
    private static UserBase currentUser = null;

    public static boolean isAnyLoginEnabled(Context context) {
        // True if Huawei ID login or any social platform is usable; evaluation stops at the first
        // enabled one.
        return HuaweiHelper.isAvailable() || isWeixinLoginEnabled(context) || canLoginWeixinMiniApp(context) || isQqLoginEnabled(context) || isQqWebLoginEnabled(context) || isSinaLoginEnabled(context) || isGoogleLoginEnabled(context) || isFacebookLoginEnabled(context) || isTwitterLoginEnabled(context);
    }

    /**
     * All four checks must pass: the SDK class is on the classpath, the client app is installed,
     * the localized login flag equals "1", and a share app ID is configured. Any other flag value,
     * including empty, disables this login.
     */
    public static boolean isWeixinLoginEnabled(Context context) {
        return ClassChecker.isClassPresent("com.tencent.mm.opensdk.openapi.IWXAPI") && PackageUtils.isPackageInstalled(context, "com.tencent.mm") && TextUtils.equals("1", LocalizedStrings.getLocalizedString(context, "login_type_weixin")) && UmengShareHelper.isPlatformAppIdSet(context, "WEIXIN");
    }

    /**
     * Uses the same class and install checks as isWeixinLoginEnabled. Instead of the share helper,
     * it requires the app ID and mini-app ID strings to be non-empty, plus its own flag.
     */
    public static boolean canLoginWeixinMiniApp(Context context) {
        return ClassChecker.isClassPresent("com.tencent.mm.opensdk.openapi.IWXAPI") && PackageUtils.isPackageInstalled(context, "com.tencent.mm") && TextUtils.equals("1", LocalizedStrings.getLocalizedString(context, "login_type_weixin_miniapp")) && !TextUtils.isEmpty(LocalizedStrings.getLocalizedString(context, "social_weixin_appid")) && !TextUtils.isEmpty(LocalizedStrings.getLocalizedString(context, "social_weixin_miniapp_ghid"));
    }

    public static boolean isQqLoginEnabled(Context context) {
        return ClassChecker.isClassPresent("com.tencent.connect.api.QQAuthManage") && PackageUtils.isPackageInstalled(context, "com.tencent.mobileqq") && TextUtils.equals("1", LocalizedStrings.getLocalizedString(context, "login_type_qq")) && UmengShareHelper.isPlatformAppIdSet(context, "QQ");
    }

    /**
     * Depends only on its flag, with no SDK or installed-app check.
     */
    public static boolean isQqWebLoginEnabled(Context context) {
        return TextUtils.equals("1", LocalizedStrings.getLocalizedString(context, "login_type_qq_web"));
    }

    public static boolean isSinaLoginEnabled(Context context) {
        return ClassChecker.isClassPresent("com.sina.weibo.sdk.openapi.IWBAPI") && PackageUtils.isPackageInstalled(context, "com.sina.weibo") && TextUtils.equals("1", LocalizedStrings.getLocalizedString(context, "login_type_sina")) && UmengShareHelper.isPlatformAppIdSet(context, "SINA");
    }

    public static boolean isGoogleLoginEnabled(Context context) {
        // Needs the sign-in class, the flag, and an UMENG_CHANNEL meta-data value equal to
        // "google" ignoring case. Builds with any other channel never offer this login.
        return ClassChecker.isClassPresent("com.google.android.gms.auth.api.signin.GoogleSignIn") && TextUtils.equals("1", LocalizedStrings.getLocalizedString(context, "login_type_google")) && "google".equalsIgnoreCase(PackageUtils.getMetaDataValue(context, "UMENG_CHANNEL"));
    }

    public static boolean isFacebookLoginEnabled(Context context) {
        // Has no class-presence check. It needs only the installed app, the flag, the share app ID
        // and the same channel test as isGoogleLoginEnabled.
        return PackageUtils.isPackageInstalled(context, "com.facebook.katana") && TextUtils.equals("1", LocalizedStrings.getLocalizedString(context, "login_type_facebook")) && UmengShareHelper.isPlatformAppIdSet(context, "FACEBOOK") && "google".equalsIgnoreCase(PackageUtils.getMetaDataValue(context, "UMENG_CHANNEL"));
    }

    public static boolean isTwitterLoginEnabled(Context context) {
        // Runs the same four checks as isFacebookLoginEnabled, using its own package, flag and
        // platform key.
        return PackageUtils.isPackageInstalled(context, "com.twitter.android") && TextUtils.equals("1", LocalizedStrings.getLocalizedString(context, "login_type_twitter")) && UmengShareHelper.isPlatformAppIdSet(context, "TWITTER") && "google".equalsIgnoreCase(PackageUtils.getMetaDataValue(context, "UMENG_CHANNEL"));
    }

    /**
     * Returns false for an empty ID or "0" even if the stored user has that ID. It loads the user
     * without ever opening the login screen.
     */
    public static boolean isCurrentUser(Context context, String userId) {
        UserBase user = getUser(context, false);
        return !TextUtils.isEmpty(userId) && !TextUtils.equals(userId, "0") && user != null && TextUtils.equals(user.getUserId(), userId);
    }

    /**
     * 是否VIP
     */
    public static boolean isVip(Context context) {
        // Reads the stored user without prompting for login; with no user the type is 0, so the
        // answer is false.
        return isVip(getUser(context, false));
    }

    public static boolean isVip(UserBase user) {
        // VIP means a resolved type from 20 to 29 inclusive.
        return getUserType(user) >= 20 && getUserType(user) < 30;
    }

    /**
     * 是否20用户
     */
    public static boolean isUserType20(Context context) {
        return isUserType20(getUser(context, false));
    }

    public static boolean isUserType20(UserBase user) {
        // Compares the resolved type, not the raw field, so a user with userType 3 and vipType 20
        // counts as type 20. The numbered checks below follow the same rule.
        return getUserType(user) == 20;
    }

    /**
     * 是否21用户
     */
    public static boolean isUserType21(Context context) {
        return isUserType21(getUser(context, false));
    }

    public static boolean isUserType21(UserBase user) {
        return getUserType(user) == 21;
    }

    /**
     * 是否22用户
     */
    public static boolean isUserType22(Context context) {
        return isUserType22(getUser(context, false));
    }

    public static boolean isUserType22(UserBase user) {
        return getUserType(user) == 22;
    }

    /**
     * 是否23用户
     */
    public static boolean isUserType23(Context context) {
        return isUserType23(getUser(context, false));
    }

    public static boolean isUserType23(UserBase user) {
        return getUserType(user) == 23;
    }

    /**
     * 是否24用户
     */
    public static boolean isUserType24(Context context) {
        return isUserType24(getUser(context, false));
    }

    public static boolean isUserType24(UserBase user) {
        return getUserType(user) == 24;
    }

    /**
     * 是否25用户
     */
    public static boolean isUserType25(Context context) {
        return isUserType25(getUser(context, false));
    }

    public static boolean isUserType25(UserBase user) {
        return getUserType(user) == 25;
    }

    /**
     * 是否26用户
     */
    public static boolean isUserType26(Context context) {
        return isUserType26(getUser(context, false));
    }

    public static boolean isUserType26(UserBase user) {
        return getUserType(user) == 26;
    }


    /**
     * 是否27用户
     */
    public static boolean isUserType27(Context context) {
        return isUserType27(getUser(context, false));
    }

    public static boolean isUserType27(UserBase user) {
        return getUserType(user) == 27;
    }

    /**
     * 是否28用户
     */
    public static boolean isUserType28(Context context) {
        return isUserType28(getUser(context, false));
    }

    public static boolean isUserType28(UserBase user) {
        return getUserType(user) == 28;
    }

    /**
     * 是否29用户
     */
    public static boolean isUserType29(Context context) {
        return isUserType29(getUser(context, false));
    }

    public static boolean isUserType29(UserBase user) {
        return getUserType(user) == 29;
    }


    public static Class<? extends UserBase> getUserClass(Context context) {
        try {
            // Resolves the user model class by name through EasyTypeAction.getLocalizedString,
            // passing UserBase's own name. The cast is unchecked, so it does not verify that the
            // class extends UserBase.
            Class<? extends UserBase> userClass = (Class<? extends UserBase>) Class.forName(EasyTypeAction.getLocalizedString(context, "cn.drabevex.android.user.UserBase"));
            return userClass;
        } catch (ClassNotFoundException e) {
            AppLog.logError(e, e.getMessage());
        }
        // Reached only when the class lookup throws ClassNotFoundException; the error is logged
        // first.
        return UserBase.class;
    }

    /**
     * 等级
     */
    public static int getUserType(Context context) {
        return getUserType(getUser(context, false));
    }

    /**
     * 等级
     */
    public static int getUserType(UserBase user) {
        // Prefers userType when it is in 20..29, then vipType in that range, and otherwise falls
        // back to the raw userType. For example, userType 5 with vipType 22 gives 22; userType 21
        // with vipType 25 gives 21; userType 5 with vipType 3 gives 5.
        if (user != null) {
            if (user.getUserType() >= 20 && user.getUserType() < 30) {
                return user.getUserType();
            } else if (user.getVipType() >= 20 && user.getVipType() < 30) {
                return user.getVipType();
            } else {
                return user.getUserType();
            }
        }
        // A null user resolves to type 0.
        return 0;
    }

    /**
     * 等级图标
     */
    public static int getUserTypeIcon(Context context) {
        return getUserTypeIcon(context, getUser(context, false));
    }

    /**
     * 等级图标
     */
    public static int getUserTypeIcon(Context context, UserBase user) {
        // Looks up a drawable named after the resolved type, so type 22 gives "user_type_22". An
        // id of 0 or less means the resource is missing and falls back to user_type_0.
        int icon = ResUtils.getDrawableId(context, "user_type_" + getUserType(user));
        if (icon > 0) {
            return icon;
        }
        return R.drawable.user_type_0;
    }


    /**
     * 标签
     */
    public static int getUserTypeLabel(Context context) {
        return getUserTypeLabel(context, getUser(context, false));
    }

    /**
     * 标签
     */
    public static int getUserTypeLabel(Context context, UserBase user) {
        // Uses the same naming and fallback rule as the icon, but looks up string resources.
        int label = ResUtils.getStringId(context, "user_type_" + getUserType(user));
        if (label > 0) {
            return label;
        }
        return R.string.user_type_0;
    }

    public static boolean isMaster(Context context) {
        UserBase user = getUser(context, false);
        // An empty master ID or "0" means no master. A null ID is rejected by isEmpty before the
        // concatenation could turn it into "null".
        return user != null && !TextUtils.isEmpty(user.getMasterId()) && !TextUtils.equals("" + user.getMasterId(), "0");
    }

    public static void saveInputIdList(Context context, String inputId) {
        // Adds the ID to the stored "sp_input_id_list", passing a limit of 10 and an empty string
        // to PreferenceUtils.
        PreferenceUtils.addToLimitedList(context, "sp_input_id_list", inputId, "", 10);
    }

    public static List<String> getInputIdList(Context context) {
        return PreferenceUtils.getListWithOptions(context, "sp_input_id_list", String.class, true, true);
    }

    public static String[] getInputIdArray(Context context) {
        List<String> inputIdList = getInputIdList(context);
        // Returns null rather than an empty array when the list is null or empty, so callers must
        // check for null.
        if (inputIdList != null && inputIdList.size() > 0) {
            String[] inputIdArray = new String[inputIdList.size()];
            inputIdList.toArray(inputIdArray);
            return inputIdArray;
        }
        return null;
    }

    public static void saveVipInt(Context context, String key, int value) {
        // Non-VIP writes are silently dropped. The VIP check reloads the user on every call.
        if (isVip(context)) {
            PreferenceUtils.putInt(context, key, value);
        }
    }

    public static int getVipInt(Context context, String key, int defValue) {
        // Non-VIP users get the default even for a key saved while they were VIP. For example, 5
        // saved earlier comes back as defValue once the type leaves 20..29.
        if (isVip(context)) {
            return PreferenceUtils.getInt(context, key, defValue);
        }
        return defValue;
    }

    public static void saveVipString(Context context, String key, String value) {
        if (isVip(context)) {
            PreferenceUtils.putString(context, key, value);
        }
    }

    public static String getVipString(Context context, String key, String defValue) {
        if (isVip(context)) {
            return PreferenceUtils.getString(context, key, defValue);
        }
        return defValue;
    }

    public static void saveVipBoolean(Context context, String key, boolean value) {
        if (isVip(context)) {
            PreferenceUtils.putBoolean(context, key, value);
        }
    }

    public static boolean getVipBoolean(Context context, String key, boolean defValue) {
        if (isVip(context)) {
            return PreferenceUtils.getBoolean(context, key, defValue);
        }
        return defValue;
    }

    public static UserBase loadUser(Context context, boolean login, String message) {
        // The cache takes priority: once it is set, login and message are ignored and no
        // preference is read.
        if (currentUser != null) {
            return currentUser;
        }
        final String userString = PreferenceUtils.getEncryptedString(context, "sp_cur_user", "");
        if (!TextUtils.isEmpty(userString)) {
            try {
                // Parses with the class from getUserClass. A stored user missing a token or user
                // ID counts as absent, and any parse exception is swallowed so control falls
                // through to the login branch.
                UserBase user = JsonUtils.fromJsonString(userString, getUserClass(context));
                if (user != null && !TextUtils.isEmpty(user.getToken()) && !TextUtils.isEmpty(user.getUserId())) {
                    // Saving again caches the user and also rewrites the preference, push alias
                    // and cookies from the loaded copy.
                    saveCurrentUser(context, user);
                    return user;
                }
            } catch (Exception e) {
            }
        }
        if (login) {
            // Starts the login screen for a result with request code 20051 and passes message as
            // tips. This call still returns null, so the caller learns about the login only
            // through the activity result.
            EasyTypeAction.startTypeActionForResult(context, "", "class", "cn.drabevex.android.user.UserLoginActivity", "tips=" + message, 20051);
        }
        return null;
    }

    /**
     * 获取用户信息
     */
    public static UserBase getUser(Context context, boolean login) {
        // Passes an empty tips message; with login true, a missing user opens the login screen.
        return loadUser(context, login, "");
    }

    public static UserBase getCurrentUser(Context context) {
        return getUser(context, true);
    }

    public static UserApi.LoginResult handleLoginResponse(EasyActivity activity, JsonObject jsonObject, String type, boolean showMessage) {
        // The cases are checked in this order: success; the optional ResponseHandler exit; code -2
        // keeping the stored user; and clearing on any other non-zero code. A null object, or code
        // 0 whose data is missing or parses to null, ends with code -1 and an empty message,
        // unless the ResponseHandler exit returns first.
        if (jsonObject != null) {
            String message = JsonUtils.getString(jsonObject, "message", "");
            int code = JsonUtils.getInt(jsonObject, "code", -1);
            if (code == 0 && JsonUtils.has(jsonObject, "data")) {
                UserBase user = JsonUtils.fromJsonElement(jsonObject.get("data"), getUserClass(activity));
                if (user != null) {
                    saveCurrentUser(activity, user);
                    return new UserApi.LoginResult(code, message, type, user);
                }
            }
            // When showMessage is true and ResponseHandler.handleResponse returns false, the
            // server code is returned at once, so the stored user is neither reused for -2 nor
            // cleared. When showMessage is false, the handler is never called.
            if (showMessage && !ResponseHandler.handleResponse(activity, jsonObject)) {
                return new UserApi.LoginResult(code, message, type, null);
            }
            // If a user is stored, -2 returns it as success with code 0 and an empty message. With
            // no stored user, -2 is non-zero and falls through to clearing.
            if (-2 == code) {
                UserBase user = UserManager.getUser(activity, false);
                if (user != null) {
                    return new UserApi.LoginResult(0, "", type, user);
                }
            }
            // Any other non-zero code removes the local user before returning.
            if (code != 0) {
                UserManager.clearCurrentUser(activity);
                return new UserApi.LoginResult(code, message, type, null);
            }
        }
        return new UserApi.LoginResult(-1, "", type, null);
    }

    public static void saveCurrentUser(Context context, UserBase user) {
        // A null user or an empty token changes nothing, so the previous user stays cached and
        // stored.
        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            // The cache is set before the writes, so if one of them throws, the in-memory user is
            // already updated while the stored copy may lag behind. Such failures are only logged.
            currentUser = user;
            try {
                PreferenceUtils.putString(context, "umeng_push_alias", "" + user.getUserId());
                PreferenceUtils.putEncryptedString(context, "sp_cur_user", JsonUtils.toJson(user));
                // 设置Cookie
                EasyHttpCookie.setCookie(context, AppStatus.getBaseUrl(context), "token", "" + user.getToken());
                EasyHttpCookie.setCookie(context, AppStatus.getBaseUrl(context), "userId", "" + user.getUserId());
            } catch (Exception e) {
                AppLog.logError(e, e.getMessage());
            }
        }
    }

    public static void clearCurrentUser(Context context) {
        // Clears the cache, the push alias and the stored user, so the next loadUser finds an
        // empty string and returns null. Of the two cookies set when saving, only the token cookie
        // is reset here.
        currentUser = null;
        PreferenceUtils.putString(context, "umeng_push_alias", "");
        PreferenceUtils.putEncryptedString(context, "sp_cur_user", "");
        EasyHttpCookie.setCookie(context, AppStatus.getBaseUrl(context), "token", "");
    }
}
