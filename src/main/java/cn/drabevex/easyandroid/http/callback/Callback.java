/*
 * Contract for async request results, used by RequestCall.execute.
 */
package cn.drabevex.easyandroid.http.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Receives a request's result on the main thread: parseNetworkResponse runs in the background on
 * a successful response, then onResponse gets what it returned; a failure goes to onError.
 */
public abstract class Callback<T> {

    /**
     * Runs on a background thread; the response is closed after this returns.
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
