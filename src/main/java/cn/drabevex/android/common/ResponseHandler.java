/*
 * Intercepts server responses whose code needs an app-level action before the caller handles them.
 * handleResponse reads code and message from the JSON. For four specific codes it launches a
 * download action, the login screen or the phone-binding screen and returns false so the caller
 * stops. Every other code, a null or finished activity, or a user that fails to parse falls
 * through to true.
 */
package cn.drabevex.android.common;

import android.content.Intent;

import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserPhoneBindActivity;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;

import com.google.gson.JsonObject;

public class ResponseHandler {

    public static final int CODE_OK = 0;
    public static final int CODE_CANCEL = -2;
    public static final int CODE_ERROR = -1;

    public static final int CODE_UPDATE_AVAILABLE = 10000;
    public static final int CODE_DOWNLOAD_REQUIRED = 10001;
    public static final int CODE_DOWNLOAD_OPTIONAL = 10002;

    public static final int CODE_GROUP_11000 = 11000;
    public static final int CODE_LOGIN_REQUIRED = 11001;
    public static final int CODE_LOGIN_INVALID = 11002;
    public static final int CODE_PHONE_BIND_REQUIRED = 11003;

    public static final int CODE_GROUP_12000 = 12000;
    public static final int CODE_GROUP_40000 = 40000;
    public static final int CODE_GROUP_41000 = 41000;
    public static final int CODE_GROUP_42000 = 42000;
    public static final int CODE_GROUP_43000 = 43000;
    public static final int CODE_GROUP_44000 = 44000;

    public static boolean handleResponse(EasyActivity activity, JsonObject response) {
        String message = JsonUtils.getString(response, "message", "");
        // A response without a code field is treated as CODE_ERROR, which no branch handles, so
        // the method returns true.
        int code = JsonUtils.getInt(response, "code", CODE_ERROR);
        // Each branch also needs a live activity, since it shows UI or starts an activity for a
        // result; otherwise the code is left to the caller.
        if (CODE_DOWNLOAD_REQUIRED == code && activity != null && !ActivityUtils.isActivityFinished(activity)) {
            ToastUtils.showToast(activity, message);
            // The data field is passed through as the download target, and the launched action
            // reports back with request code 20051.
            EasyTypeAction.startTypeActionForResult(activity, "", "download", JsonUtils.getString(response, "data", ""), "", 20051);
            return false;
        } else if ((CODE_LOGIN_REQUIRED == code || CODE_LOGIN_INVALID == code) && activity != null && !ActivityUtils.isActivityFinished(activity)) {
            // Both login codes open the same login screen, passing the server message as a tips
            // argument.
            EasyTypeAction.startTypeActionForResult(activity, "", "class", "cn.drabevex.android.user.UserLoginActivity", "tips=" + message, 20051);
            return false;
        } else if (CODE_PHONE_BIND_REQUIRED == code && activity != null && !ActivityUtils.isActivityFinished(activity)) {
            UserBase user = JsonUtils.parseObject(response.get("data"), UserManager.getUserClass(activity));
            // The parsed user is saved as current before the binding screen opens; when data does
            // not parse, the method falls through and returns true.
            if (user != null) {
                UserManager.saveCurrentUser(activity, user);
                activity.startActivityForResult(new Intent(activity, UserPhoneBindActivity.class), 20055);
                return false;
            }
        }
        return true;
    }
}
