/*
 * Wraps the WebView CookieManager singleton to store, read and clear cookies, converting between
 * its header strings and okhttp3 Cookie objects. Writes switch cookie acceptance on and end with
 * flush, and CookieManager exceptions are logged rather than thrown. getDomain reduces a URL to
 * the host that built cookies are scoped to, and getBasicCookieList builds a fixed set of
 * app-detail cookies for the base URL.
 */
package cn.drabevex.easyandroid.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.URLUtil;

import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.location.LocaleUtils;
import cn.drabevex.easyandroid.location.PackageUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class EasyHttpCookie {

    /**
     * Acceptance is switched on before removal, and flush persists the change; any exception is
     * only logged.
     */
    public static void removeAllCookie(Context context) {
        try {
            CookieManager manager = CookieManager.getInstance();
            manager.setAcceptCookie(true);
            manager.removeAllCookie();
            manager.flush();
        } catch (Exception e) {
            AppLog.logError(e, e.getMessage());
        }
    }

    public static void setCookie(Context context, String url, String cookie) {
        // A null or empty cookie string is ignored.
        if (!TextUtils.isEmpty(cookie)) {
            try {
                CookieManager manager = CookieManager.getInstance();
                manager.setAcceptCookie(true);
                manager.setCookie(url, cookie);
                manager.flush();
            } catch (Exception e) {
                AppLog.logError(e, e.getMessage());
            }
        }
    }

    public static void setCookie(Context context, String url, String name, String value) {
        // The Cookie is built for the URL's host with path /, then written in its header text
        // form; exceptions from the builder are not caught here, unlike those from CookieManager.
        setCookie(context, url, new Cookie.Builder().domain(getDomain(url)).path("/").name(name).value(value).build().toString());
    }

    public static void setCookieList(Context context, String url, List<Cookie> cookies) {
        if (cookies != null && cookies.size() > 0) {
            try {
                CookieManager manager = CookieManager.getInstance();
                manager.setAcceptCookie(true);
                // Every cookie is written for the same URL with one flush after the loop; an
                // exception stops the loop with the earlier cookies already set.
                for (final Cookie cookie : cookies) {
                    manager.setCookie(url, cookie.toString());
                }
                manager.flush();
            } catch (Exception e) {
                AppLog.logError(e, e.getMessage());
            }
        }
    }

    public static String getCookie(String url) {
        String cookie = "";
        try {
            // "" is returned only when CookieManager throws; otherwise its result is passed
            // through as is.
            cookie = CookieManager.getInstance().getCookie(url);
        } catch (Exception e) {
            AppLog.logError(e, e.getMessage());
        }
        return cookie;
    }

    public static String getCookie(String url, String name) {
        String cookie = getCookie(url);
        if (!TextUtils.isEmpty(cookie)) {
            // The header holds name=value pairs separated by ';'; the first pair whose trimmed
            // name equals name wins, otherwise "" is returned.
            String[] cookieStrings = cookie.split(";");
            for (int i = 0; cookieStrings.length > 0 && i < cookieStrings.length; i++) {
                String[] value = cookieStrings[i].split("=");
                if (value.length > 1) {
                    if (TextUtils.equals(name, value[0].trim())) {
                        return value[1].trim();
                    }
                }
            }
        }
        return "";
    }

    public static List<Cookie> getCookieList(String url) {
        final List<Cookie> cookies = new ArrayList<>();
        String domain = getDomain(url);

        String cookie = getCookie(url);
        if (!TextUtils.isEmpty(cookie)) {
            String[] cookieStrings = cookie.split(";");
            for (int i = 0; cookieStrings.length > 0 && i < cookieStrings.length; i++) {
                String[] value = cookieStrings[i].split("=");
                // A pair without '=' becomes a cookie with an empty value. Only names and values
                // are available here, so every cookie gets the URL's host and path /.
                if (value.length == 1) {
                    cookies.add(new Cookie.Builder().domain(domain).path("/").name(value[0].trim()).value("").build());
                }
                if (value.length > 1) {
                    cookies.add(new Cookie.Builder().domain(domain).path("/").name(value[0].trim()).value(value[1].trim()).build());
                }
            }
        }
        return cookies;
    }

    public static List<Cookie> getBasicCookieList(Context context) {
        // All seven cookies are scoped to the base URL's host and carry the same app details that
        // EasyHttpGet adds as query parameters; the "" + prefix turns a null value into the text
        // null.
        String domain = getDomain(AppStatus.getBaseUrl(context));
        final List<Cookie> cookies = new ArrayList<>();
        cookies.add(new Cookie.Builder().domain(domain).path("/").name("easyweb").value("" + LocalizedStrings.getLocalizedString(context, "easy_web_easyweb")).build());
        cookies.add(new Cookie.Builder().domain(domain).path("/").name("target").value("" + LocalizedStrings.getLocalizedString(context, "easy_web_target")).build());
        cookies.add(new Cookie.Builder().domain(domain).path("/").name("navbar").value("" + LocalizedStrings.getLocalizedString(context, "easy_web_navbar")).build());
        cookies.add(new Cookie.Builder().domain(domain).path("/").name("verCode").value("" + PackageUtils.getVersionCode(context)).build());
        cookies.add(new Cookie.Builder().domain(domain).path("/").name("lang").value("" + LocaleUtils.getLanguageTag(context)).build());
        cookies.add(new Cookie.Builder().domain(domain).path("/").name("appPackage").value("" + context.getPackageName()).build());
        cookies.add(new Cookie.Builder().domain(domain).path("/").name("userPackage").value("" + LocalizedStrings.getLocalizedString(context, "user_package")).build());
        return cookies;
    }

    private static String getDomain(String baseUrl) {
        String url = baseUrl;
        // An http or https URL is reduced to its host; any other string is taken as a domain
        // already and only trimmed.
        if (URLUtil.isNetworkUrl(url)) {
            url = Uri.parse(url).getHost();
        }
        return url.trim();
    }

}
