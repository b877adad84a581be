/*
 * Application entry point that prepares shared services before any activity runs and forwards
 * every activity lifecycle event to the ActivityTracker singleton. onCreate initializes MMKV,
 * seeds the stored basic cookies for the base URL, and builds one OkHttpClient for OkHttpUtils.
 * That client uses a cookie jar backed by EasyHttpCookie and can optionally use a custom SSL
 * socket factory. Only after that does it register itself as the lifecycle listener and
 * pre-initialize Umeng analytics, so tracking starts from the first activity created.
 */
package cn.drabevex.easyandroid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.http.EasyHttpCookie;
import cn.drabevex.easyandroid.http.OkHttpUtils;
import cn.drabevex.easyandroid.http.https.HttpsUtils;
import cn.drabevex.easyandroid.util.umeng.UmengAnalytics;

import com.tencent.mmkv.MMKV;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class EasyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes from secondary dex files are
        // loadable by the time application code runs.
        MultiDex.install(this);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
        ActivityTracker.getInstance().onActivityCreated(activity, bundle);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        ActivityTracker.getInstance().onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        ActivityTracker.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        ActivityTracker.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        ActivityTracker.getInstance().onActivitySaveInstanceState(activity, bundle);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        ActivityTracker.getInstance().onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        ActivityTracker.getInstance().onActivityStopped(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MMKV.initialize(this);
        e.c.a.a.a(this);
        // Stores the basic cookie list under the base URL before the HTTP client exists, so the
        // first request's loadForRequest already finds them.
        EasyHttpCookie.setCookieList(getApplicationContext(), AppStatus.getBaseUrl(getApplicationContext()), EasyHttpCookie.getBasicCookieList(getApplicationContext()));
        // The stored flag defaults to "0"; only the exact string "1" switches the client to the
        // custom SSL socket factory below.
        String ssl = PreferenceUtils.getString(getApplicationContext(), "use_ssl_socket_factory", "0");
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(6000L, TimeUnit.MILLISECONDS)
                .writeTimeout(6000L, TimeUnit.MILLISECONDS)
                .connectTimeout(6000L, TimeUnit.MILLISECONDS)
                .cookieJar(new CookieJar() {
                    @NonNull
                    @Override
                    public List<Cookie> loadForRequest(@NonNull HttpUrl url) {
                        return EasyHttpCookie.getCookieList(url.toString());
                    }

                    @Override
                    public void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> cookies) {
                        // Each response cookie is persisted in its serialized form, keyed by the
                        // full response URL, so later loadForRequest calls can return it.
                        for (Cookie cookie : cookies) {
                            EasyHttpCookie.setCookie(getApplicationContext(), url.toString(), cookie.toString());
                        }
                    }
                });
        if (TextUtils.equals(ssl, "1")) {
            HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(null, null, null);
            builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        }
        // The client is built once here; changing the SSL preference only takes effect on the next
        // process start.
        OkHttpUtils.initClient(builder.build());
        AppLog.initLogger();
        // Registered after the HTTP client is ready, so the tracker counts begin with the first
        // activity created after this call.
        registerActivityLifecycleCallbacks(this);
        UmengAnalytics.preInit(getApplicationContext());
    }

    @Override
    public void onLowMemory() {
        // Asks the VM to collect garbage before the platform's low-memory handling runs.
        System.gc();
        super.onLowMemory();
    }
}
