/*
 * Builds and sends the user-account requests: password login, social login, token login, logout,
 * account deletion, profile and password updates, and avatar upload. Most requests start from
 * buildParams, add their own fields, and run through the same EasyHttp POST builder chain with
 * cacheTime(0) and the sign, timestamp, nonce and encrypt flags set. The methods that subscribe
 * themselves report failures as toasts. getUser, updatePassword and updateUser return the
 * unexecuted builder so the caller decides how to run it. Only tokenLogin stores the login result,
 * through UserManager.handleLoginResponse, before its subscriber sees it.
 */
package cn.drabevex.android.user;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.android.oss.OssUploader;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.easyjni.EasyJinUtils;
import cn.drabevex.easyandroid.helper.IntentArgs;
import cn.drabevex.easyandroid.helper.PolicyAgreementUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.location.DeviceUtils;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.helper.location.TrackUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.util.encryption.Md5Utils;
import cn.drabevex.easyandroid.util.umeng.UmengPushHelper;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Locale;

/**
 * Holds only static helpers and the nested LoginResult, and keeps no fields of its own.
 */
public class UserApi {

    /**
     * Starts from the activity-argument map and adds the app channel and the tracking user name.
     * Device details are added only when the policy-agreement value is 1. Each value is prefixed
     * with an empty string, so a null lookup is sent as the text "null" rather than being left
     * out. Callers put their own fields afterwards, so any key they reuse replaces the one built
     * here.
     */
    public static ArrayMap<String, String> buildParams(Context context) {
        ArrayMap<String, String> ajaxParams = IntentArgs.getActivityArgs(context);
        // 不同意隐私协议不进行收集数据
        if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(context) != 1) {
            // Any agreement value other than 1, including an unset one, returns with only these
            // two fields added.
            ajaxParams.put("channel", "" + PackageUtils.getMetaDataValue(context, "UMENG_CHANNEL"));
            ajaxParams.put("trackUserName", "" + TrackUtils.getTrackUserName(context));
            return ajaxParams;
        }
        ajaxParams.put("channel", "" + PackageUtils.getMetaDataValue(context, "UMENG_CHANNEL"));
        ajaxParams.put("trackUserName", "" + TrackUtils.getTrackUserName(context));
        ajaxParams.put("imsi", "" + DeviceUtils.getSubscriberId2(context));

        // androidId and deviceAdnroidId are both sent with the same value from the same lookup.
        ajaxParams.put("androidId", "" + DeviceUtils.getAndroidId(context));
        ajaxParams.put("deviceId", "" + DeviceUtils.getDeviceId2(context));
        ajaxParams.put("deviceAdnroidId", "" + DeviceUtils.getAndroidId(context));
        // Height comes first, so a portrait screen 1080 pixels wide and 2400 tall gives
        // "2400x1080". The display metrics follow the current orientation, so in landscape the two
        // numbers swap.
        ajaxParams.put("deviceScreen", context.getResources().getDisplayMetrics().heightPixels + "x" + context.getResources().getDisplayMetrics().widthPixels);
        ajaxParams.put("deviceVerCode", "" + Build.VERSION.SDK_INT);
        ajaxParams.put("deviceRelease", "" + Build.VERSION.RELEASE);
        ajaxParams.put("deviceBrand", "" + Build.BRAND);
        ajaxParams.put("deviceDisplay", "" + Build.DISPLAY);
        ajaxParams.put("deviceModel", "" + Build.MODEL);
        // The serial is read only when the brand, lower-cased with the default locale, contains
        // the literal checked here; every other device sends an empty string. This value has no
        // empty-string prefix, so it is stored exactly as getSystemProperty returns it.
        ajaxParams.put("deviceSN", Build.BRAND.toLowerCase(Locale.getDefault()).contains("meizu") ? DeviceUtils.getSystemProperty("ro.serialno") : "");
        ajaxParams.put("deviceToken", "" + UmengPushHelper.getDeviceToken(context.getApplicationContext()));
        // When the "brand_token" preference is absent, an empty string is sent.
        ajaxParams.put("brandToken", "" + PreferenceUtils.getString(context, "brand_token", ""));
        return ajaxParams;
    }

    /**
     * Result returned by UserManager.handleLoginResponse. user is non-null only together with code
     * 0. Without a user, code and message come from the server, or are -1 and empty. type records
     * the TYPE_ constant passed in by the login path.
     */
    public static class LoginResult {
        public static final String TYPE_ACCOUNT = "ACCOUNT";
        public static final String TYPE_QQ = "QQ";
        public static final String TYPE_WEIXIN = "WEIXIN";
        public static final String TYPE_SINA = "SINA";
        public static final String TYPE_TOKEN = "TOKEN";

        public int code;
        public String message;
        public String type;
        public UserBase user;

        public LoginResult(int code, String message, String type, UserBase user) {
            this.code = code;
            this.message = message;
            this.type = type;
            this.user = user;
        }
    }

    /**
     * Sends the third-party account data plus the common params and hands the raw JSON to
     * consumer. It does not store the user, so saving the login is left to the caller. Null
     * arguments are sent as the text "null".
     */
    public static void socialLogin(final EasyActivity activity, String accessToken, String refreshToken, String openid, String unionid, String key, String type, String nickname, String avatar, String gender, String province, String city, Consumer<JsonObject> consumer) {
        final ArrayMap<String, String> ajaxParams = buildParams(activity);
        ajaxParams.put("accessToken", "" + accessToken);
        ajaxParams.put("refreshToken", "" + refreshToken);
        ajaxParams.put("openid", "" + openid);
        ajaxParams.put("unionid", "" + unionid);
        ajaxParams.put("key", "" + key);
        ajaxParams.put("type", "" + type);
        ajaxParams.put("nickName", "" + nickname);
        ajaxParams.put("avatar", "" + avatar);
        ajaxParams.put("gender", "" + gender);
        ajaxParams.put("province", "" + province);
        ajaxParams.put("city", "" + city);
        // l, b and token are all derived from the current time. l is the encrypted timestamp, b is
        // the encrypted MD5 of a timestamp, and token is the plain MD5. Each reads
        // currentTimeMillis separately, so the three readings can fall in different milliseconds.
        ajaxParams.put("l", "" + EasyJinUtils.aesEncrypt("" + System.currentTimeMillis()));
        ajaxParams.put("b", "" + EasyJinUtils.aesEncrypt(Md5Utils.md5("" + System.currentTimeMillis())));
        ajaxParams.put("token", Md5Utils.md5("" + System.currentTimeMillis()));
        ajaxParams.put("userPackage", "" + activity.getString(R.string.user_package));
        // The Disposable from subscribe is not returned, so the caller has no handle on the
        // running request.
        EasyHttp.post(activity).url(activity.getString(R.string.api_user_social_login)).params(ajaxParams)
                .cacheTime(0)
                .sign(true)
                .timestamp(true).nonce(true).encrypt(true)
                .observeToJson()
                .subscribe(consumer, new Consumer<Throwable>() {
                    // On failure only a toast with the throwable's message is shown. consumer is
                    // not called, so a caller waiting on it gets no signal.
                    @Override
                    public void accept(@NonNull Throwable e) throws Throwable {
                        ToastUtils.showToast(activity, e.getMessage());
                    }
                });
    }

    /**
     * Logs in again with the stored session, sending only buildParams plus userPackage and no
     * credentials. It returns the Observable without subscribing, so errors reach the subscriber
     * instead of a toast.
     */
    public static Observable<JsonObject> tokenLogin(final EasyActivity activity) {
        final ArrayMap<String, String> ajaxParams = buildParams(activity);
        ajaxParams.put("userPackage", "" + activity.getString(R.string.user_package));
        return EasyHttp.post(activity).url(activity.getString(R.string.api_user_token_login)).params(ajaxParams)
                .cacheTime(0)
                .sign(true)
                .timestamp(true).nonce(true).encrypt(true)
                .observeToJson()
                .doOnNext(new Consumer<JsonObject>() {
                    // Runs before observeOn, on the thread that delivers the response. This means
                    // the user is already saved, or cleared on failure codes, when the main-thread
                    // subscriber receives the JSON. showMessage is false, so ResponseHandler is
                    // not consulted.
                    @Override
                    public void accept(JsonObject loginObject) throws Throwable {
                        UserManager.handleLoginResponse(activity, loginObject, LoginResult.TYPE_TOKEN, false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Same request shape as logout, sent to the destroy endpoint. Nothing here touches the locally
     * stored user.
     */
    public static void destroyAccount(final EasyActivity activity, Consumer<JsonObject> consumer) {
        final ArrayMap<String, String> ajaxParams = buildParams(activity);
        ajaxParams.put("userPackage", "" + activity.getString(R.string.user_package));
        EasyHttp.post(activity).url(activity.getString(R.string.api_user_destroy)).params(ajaxParams)
                .cacheTime(0)
                .sign(true)
                .timestamp(true).nonce(true).encrypt(true)
                .observeToJson()
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable e) throws Throwable {
                        ToastUtils.showToast(activity, e.getMessage());
                    }
                });
    }

    /**
     * Starts from the activity args without buildParams, so no channel, tracking or device fields
     * are sent. Only uid and userPackage are added, and the configured builder is returned without
     * being executed.
     */
    public static EasyHttpPost getUser(Context context, String userId) {
        ArrayMap<String, String> ajaxParams = IntentArgs.getActivityArgs(context);
        ajaxParams.put("uid", "" + userId);
        ajaxParams.put("userPackage", "" + context.getString(R.string.user_package));
        return EasyHttp.post(context).url(context.getString(R.string.api_user_get)).params(ajaxParams)
                .cacheTime(0)
                .sign(true)
                .timestamp(true).nonce(true).encrypt(true);
    }

    /**
     * Sends account and password as given under act and pwd. As with socialLogin, storing the
     * returned user is left to consumer.
     */
    public static void login(final EasyActivity activity, String account, String pwd, Consumer<JsonObject> consumer) {
        final ArrayMap<String, String> ajaxParams = buildParams(activity);
        ajaxParams.put("act", "" + account);
        ajaxParams.put("pwd", "" + pwd);
        ajaxParams.put("userPackage", "" + activity.getString(R.string.user_package));
        EasyHttp.post(activity).url(activity.getString(R.string.api_user_login)).params(ajaxParams)
                .cacheTime(0)
                .sign(true)
                .timestamp(true).nonce(true).encrypt(true)
                .observeToJson()
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable e) throws Throwable {
                        ToastUtils.showToast(activity, e.getMessage());
                    }
                });
    }

    /**
     * Posts to a fixed path rather than a string resource and sends no userPackage. The builder is
     * returned without being executed.
     */
    public static EasyHttpPost updatePassword(final Context context, String oldPwd, String newPwd) {
        ArrayMap<String, String> ajaxParams = buildParams(context);
        ajaxParams.put("oldPwd", "" + oldPwd);
        ajaxParams.put("newPwd", "" + newPwd);
        return EasyHttp.post(context).url("/api/user/userlpwdUpdate").params(ajaxParams)
                .cacheTime(0)
                .sign(true)
                .timestamp(true).nonce(true).encrypt(true);
    }


    /**
     * Sends the logout request only; nothing here clears UserManager's stored user.
     */
    public static void logout(final EasyActivity activity, Consumer<JsonObject> consumer) {
        final ArrayMap<String, String> ajaxParams = buildParams(activity);
        ajaxParams.put("userPackage", "" + activity.getString(R.string.user_package));
        EasyHttp.post(activity).url(activity.getString(R.string.api_user_logout)).params(ajaxParams)
                .cacheTime(0)
                .sign(true)
                .timestamp(true).nonce(true).encrypt(true)
                .observeToJson()
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable e) throws Throwable {
                        ToastUtils.showToast(activity, e.getMessage());
                    }
                });
    }

    /**
     * Sends one field named by key. It is put after buildParams but before userPackage. So a key
     * of "channel" replaces the built channel value, while a key of "userPackage" is overwritten
     * by the resource value. A null key becomes the field name "null".
     */
    public static EasyHttpPost updateUser(Context context, String key, String value) {
        final ArrayMap<String, String> ajaxParams = buildParams(context);
        ajaxParams.put("" + key, "" + value);
        ajaxParams.put("userPackage", "" + context.getString(R.string.user_package));
        return EasyHttp.post(context).url(context.getString(R.string.api_user_update)).params(ajaxParams)
                .cacheTime(0)
                .sign(true)
                .timestamp(true).nonce(true).encrypt(true);
    }

    /**
     * Passes "avatar" and the uri to OssUploader.uploadFile, then registers the returned remote
     * URL with the server. consumer always receives a JsonObject: either the server reply, or a
     * built object with code -1. Callers therefore read "code" instead of handling errors. The
     * returned Disposable cancels the whole chain.
     */
    public static Disposable uploadAvatar(Context context, String uri, Consumer<JsonObject> consumer) {
        return OssUploader.uploadFile(context, "avatar", uri)
                .map(new Function<String, JsonObject>() {
                    @Override
                    public JsonObject apply(String remoteUrl) throws Throwable {
                        // An empty remote URL skips the second request and falls through to the
                        // code -1 result.
                        if (!TextUtils.isEmpty(remoteUrl)) {
                            ArrayMap<String, String> ajaxParams = buildParams(context);
                            ajaxParams.put("userPackage", "" + context.getString(R.string.user_package));
                            ajaxParams.put("avatar", "" + remoteUrl);
                            // executeToJson runs inline inside map, so it blocks whichever thread
                            // map runs on. subscribeOn(Schedulers.io()) moves the subscription off
                            // the caller's thread.
                            JsonObject ret = EasyHttp.post(context).url(context.getString(R.string.api_user_upload_avatar_v2)).params(ajaxParams)
                                    .cacheTime(0)
                                    .sign(true)
                                    .timestamp(true).nonce(true).encrypt(true)
                                    .executeToJson();
                            if (ret != null) {
                                return ret;
                            }
                        }
                        // Reached on an empty URL or a null server reply; both give the same fixed
                        // message.
                        JsonObject error = new JsonObject();
                        error.addProperty("code", -1);
                        error.addProperty("message", "请求失败");
                        return error;
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, new Consumer<Throwable>() {
                    // Turns any upload or mapping failure into a code -1 object carrying the
                    // throwable's message. It passes that object to the same consumer, so failures
                    // arrive as ordinary results.
                    @Override
                    public void accept(@NonNull Throwable e) throws Throwable {
                        JsonObject error = new JsonObject();
                        error.addProperty("code", -1);
                        error.addProperty("message", e.getMessage());
                        consumer.accept(error);
                    }
                });
    }
}
