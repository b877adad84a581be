/*
 * Holds the shared OkHttp client and hands out the GET, form POST and PUT builders. Every
 * RequestCall gets its client here and posts its callbacks through the main-thread handler.
 * initClient should run first; otherwise getOkHttpClient creates a default client.
 */
package cn.drabevex.easyandroid.http;

import android.os.Handler;
import android.os.Looper;

import cn.drabevex.easyandroid.http.builder.GetBuilder;
import cn.drabevex.easyandroid.http.builder.OtherRequestBuilder;
import cn.drabevex.easyandroid.http.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * The app's one OkHttp client (set by the Application) and the request builders on it.
 */
public class OkHttpUtils {
    private static OkHttpClient client;
    /**
     * The handler is bound to the main looper at class load, so posted runnables run on the UI
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        // This lazy default applies when initClient was never called; a later initClient replaces
        // it for all later calls.
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Package-private: RequestCall uses it to deliver results.
     */
    static void runOnMainThread(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static OtherRequestBuilder put() {
        return new OtherRequestBuilder("PUT");
    }
}
