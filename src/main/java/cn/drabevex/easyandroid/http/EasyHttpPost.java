/*
 * Sends form-encoded or multipart POST requests through OkHttpUtils, and adds app, locale and user
 * fields when the target is the app's own server. Builder setters set the sign, timestamp, nonce
 * and encrypt flags. These flags go with the parameters to EasyHttp.postParamsExchange, and the
 * map it returns is what gets sent. Both execute variants follow the same steps: one delivers to a
 * Callback and the other returns the Response synchronously. Both write into the shared params
 * map, so the added fields stay there for later calls on the same object.
 */
package cn.drabevex.easyandroid.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.user.UserManager;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.location.LocaleUtils;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.http.builder.PostFormBuilder;
import cn.drabevex.easyandroid.http.callback.Callback;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

public class EasyHttpPost extends EasyHttpRequest<EasyHttpPost> {
    /**
     * These flags go straight to EasyHttp.postParamsExchange on every execute. The constructor
     * turns sign, timestamp and nonce on.
     */
    protected boolean sign;
    protected boolean timestamp;
    protected boolean nonce;
    protected boolean encrypt;
    /**
     * Multipart part name and file. The file is attached only if it is non-null and exists when
     * execute runs.
     */
    protected String name;
    protected File file;

    public EasyHttpPost(Context context) {
        super(context);
        sign(true);
        timestamp(true);
        nonce(true);
        // Encryption is on only when the localized string easy_http_post_encrypt is exactly "1".
        // Any other value leaves it off.
        encrypt(TextUtils.equals(LocalizedStrings.getLocalizedString(context, "easy_http_post_encrypt"), "1"));
    }

    public EasyHttpPost encrypt(boolean encrypt) {
        this.encrypt = encrypt;
        return this;
    }

    @Override
    public void execute(Callback callback) throws IOException {
        // Only relative paths or URLs under the base URL get the extra fields; requests to other
        // hosts carry just the caller's parameters. The "" + prefix turns each looked-up value
        // into a string, so a null becomes the text "null".
        if (url.startsWith("/") || url.startsWith(AppStatus.getBaseUrl(context))) {
            params.put("easyweb", "" + LocalizedStrings.getLocalizedString(context, "easy_web_easyweb"));
            params.put("target", "" + LocalizedStrings.getLocalizedString(context, "easy_web_target"));
            params.put("navbar", "" + LocalizedStrings.getLocalizedString(context, "easy_web_navbar"));
            params.put("userPackage", "" + LocalizedStrings.getLocalizedString(context, "user_package"));
            params.put("lang", "" + LocaleUtils.getLanguageTag(context));
            params.put("verCode", "" + PackageUtils.getVersionCode(context));
            params.put("appPackage", "" + context.getPackageName());
            // User id and token are added only when UserManager reports a user. Otherwise those
            // keys keep whatever the caller set.
            if (UserManager.getUser(context, false) != null) {
                params.put("userId", "" + UserManager.getUser(context, false).getUserId());
                params.put("token", "" + UserManager.getUser(context, false).getToken());
            }
        }
        // This runs after the fields are added, so they pass through the same exchange as the
        // caller's own parameters.
        ArrayMap<String, String> paramsExchange = EasyHttp.postParamsExchange(context, sign, timestamp, nonce, encrypt, params);
        // The local variable shadows the field, and only this resolved copy is used for the
        // request.
        String url = EasyHttp.url(context, this.url).toString();
        if (debug) {
            AppLog.logDebug(url + JsonUtils.toJson(paramsExchange));
        }
        // A null or missing file falls back to a plain form post instead of failing, so a wrong
        // file path is not reported here.
        if (file == null || !file.exists()) {
            PostFormBuilder formBuilder = OkHttpUtils.post().url(url).params(paramsExchange).headers(headers);
            formBuilder.build().connTimeOut(6000).execute(callback);
        } else {
            PostFormBuilder formBuilder = OkHttpUtils.post().url(url).params(paramsExchange).headers(headers).addFile(name, file.getName(), file);
            formBuilder.build().connTimeOut(6000).execute(callback);
        }
    }

    @Override
    public Response execute() throws IOException {
        // Same field injection as the callback variant; a change to one must be copied to the
        // other.
        if (url.startsWith("/") || url.startsWith(AppStatus.getBaseUrl(context))) {
            params.put("easyweb", "" + LocalizedStrings.getLocalizedString(context, "easy_web_easyweb"));
            params.put("target", "" + LocalizedStrings.getLocalizedString(context, "easy_web_target"));
            params.put("navbar", "" + LocalizedStrings.getLocalizedString(context, "easy_web_navbar"));
            params.put("userPackage", "" + LocalizedStrings.getLocalizedString(context, "user_package"));
            params.put("lang", "" + LocaleUtils.getLanguageTag(context));
            params.put("verCode", "" + PackageUtils.getVersionCode(context));
            params.put("appPackage", "" + context.getPackageName());
            if (UserManager.getUser(context, false) != null) {
                params.put("userId", "" + UserManager.getUser(context, false).getUserId());
                params.put("token", "" + UserManager.getUser(context, false).getToken());
            }
        }
        ArrayMap<String, String> paramsExchange = EasyHttp.postParamsExchange(context, sign, timestamp, nonce, encrypt, params);
        String url = EasyHttp.url(context, this.url).toString();
        if (debug) {
            AppLog.logDebug(url + JsonUtils.toJson(paramsExchange));
        }
        if (file == null || !file.exists()) {
            PostFormBuilder formBuilder = OkHttpUtils.post().url(url).params(paramsExchange).headers(headers);
            return formBuilder.build().connTimeOut(6000).execute();
        } else {
            PostFormBuilder formBuilder = OkHttpUtils.post().url(url).params(paramsExchange).headers(headers).addFile(name, file.getName(), file);
            return formBuilder.build().connTimeOut(6000).execute();
        }
    }

    public EasyHttpPost sign(boolean sign) {
        this.sign = sign;
        return this;
    }

    public EasyHttpPost timestamp(boolean timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public EasyHttpPost nonce(boolean nonce) {
        this.nonce = nonce;
        return this;
    }

    /**
     * Uses "file" as the multipart part name. Use the two-argument overload when the server
     * expects a different name.
     */
    public EasyHttpPost file(File file) {
        this.name = "file";
        this.file = file;
        return this;
    }

    public EasyHttpPost file(String name, File file) {
        this.name = name;
        this.file = file;
        return this;
    }
}
