/*
 * Wraps one OkHttp Request. connTimeOut can derive a client with a different connect timeout, and
 * the request then runs either through a blocking execute or an enqueued execute with a Callback.
 * The async path parses on OkHttp's background thread and switches to the main thread for
 * onResponse and onError.
 */
package cn.drabevex.easyandroid.http;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import cn.drabevex.easyandroid.http.callback.Callback;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One built request on the app's client, with its own connect timeout. execute() runs it on the
 * calling thread; execute(callback) runs it in the background and answers on the main thread.
 */
public class RequestCall {
    private final Request request;
    /**
     * 0, the default, keeps the shared client's timeout.
     */
    private long connTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall connTimeOut(long millis) {
        this.connTimeOut = millis;
        return this;
    }

    private Call call() {
        OkHttpClient client = OkHttpUtils.getOkHttpClient();
        if (connTimeOut > 0) {
            // newBuilder shares the connection pool and dispatcher, so only the timeout differs
            // from the shared client.
            client = client.newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).build();
        }
        return client.newCall(request);
    }

    public Response execute() throws IOException {
        // Blocks the calling thread; the caller must close the returned Response.
        return call().execute();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void execute(final Callback callback) {
        final Call call = call();
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // Network errors, timeouts and cancellation arrive here.
                OkHttpUtils.runOnMainThread(() -> callback.onError(c, e));
            }

            @Override
            public void onResponse(Call c, Response response) {
                // try-with-resources closes the response after parsing, so parseNetworkResponse
                // must read the body before it returns.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        // A non-2xx status becomes an error; for example, 404 reaches onError as
                        // "http response code is 404".
                        throw new IOException("http response code is " + r.code());
                    }
                    final Object result = callback.parseNetworkResponse(r);
                    OkHttpUtils.runOnMainThread(() -> callback.onResponse(result));
                } catch (Exception e) {
                    // Exceptions thrown by parseNetworkResponse also go to onError, on the main
                    // thread.
                    OkHttpUtils.runOnMainThread(() -> callback.onError(c, e));
                }
            }
        });
    }
}
