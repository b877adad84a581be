/*
 * Sends a GET request using the url, params, headers, context and debug flag held by the
 * EasyHttpRequest base. For a URL starting with / or with the app's base URL, app details are
 * first added to params, plus userId and token when a user is stored; other URLs keep params
 * unchanged. The params are merged into the URL through EasyHttpUrl, and the result is logged when
 * debug is on. It is then sent through OkHttpUtils with connTimeOut 6000, either blocking and
 * returning the Response or handing the result to a callback.
 */
package cn.drabevex.easyandroid.http;

import android.content.Context;

import cn.drabevex.android.user.UserManager;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.location.LocaleUtils;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.http.builder.GetBuilder;
import cn.drabevex.easyandroid.http.callback.Callback;

import java.io.IOException;

import okhttp3.Response;

public class EasyHttpGet extends EasyHttpRequest<EasyHttpGet> {

    public EasyHttpGet(Context context) {
        super(context);
    }

    @Override
    public Response execute() throws IOException {
        // A plain prefix test, so app details and the user token go only to relative paths and
        // URLs beginning with the base URL.
        if (url.startsWith("/") || url.startsWith(AppStatus.getBaseUrl(context))) {
            params.put("easyweb", "" + LocalizedStrings.getLocalizedString(context, "easy_web_easyweb"));
            params.put("target", "" + LocalizedStrings.getLocalizedString(context, "easy_web_target"));
            params.put("navbar", "" + LocalizedStrings.getLocalizedString(context, "easy_web_navbar"));
            params.put("userPackage", "" + LocalizedStrings.getLocalizedString(context, "user_package"));
            params.put("lang", "" + LocaleUtils.getLanguageTag(context));
            params.put("verCode", "" + PackageUtils.getVersionCode(context));
            params.put("appPackage", "" + context.getPackageName());
            // When UserManager.getUser(context, false) returns null, no userId or token is added.
            if (UserManager.getUser(context, false) != null) {
                params.put("userId", "" + UserManager.getUser(context, false).getUserId());
                params.put("token", "" + UserManager.getUser(context, false).getToken());
            }
        }

        String getUrl = EasyHttp.url(context, url).params(params).toString();
        if (debug) {
            AppLog.logDebug(getUrl);
        }

        GetBuilder get = OkHttpUtils.get().url(getUrl);
        return get.headers(headers).build().connTimeOut(6000).execute();
    }

    @Override
    public void execute(Callback callback) throws IOException {
        // Same steps as execute() above; a change to the added parameters must be made in both
        // methods.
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

        String getUrl = EasyHttp.url(context, url).params(params).toString();
        if (debug) {
            AppLog.logDebug(getUrl);
        }

        GetBuilder get = OkHttpUtils.get().url(getUrl);
        get.headers(headers).build().connTimeOut(6000).execute(callback);
    }
}
