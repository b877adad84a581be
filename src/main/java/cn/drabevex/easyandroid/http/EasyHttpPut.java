/*
 * Sends PUT requests whose parameters go into the query string and whose body is the RequestBody
 * the caller set. The request can be delivered through a Callback or run synchronously.
 */
package cn.drabevex.easyandroid.http;

import android.content.Context;

import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.http.builder.OtherRequestBuilder;
import cn.drabevex.easyandroid.http.callback.Callback;

import java.io.IOException;

import okhttp3.RequestBody;
import okhttp3.Response;

public class EasyHttpPut extends EasyHttpRequest<EasyHttpPut> {
    protected RequestBody requestBody;

    public EasyHttpPut(Context context) {
        super(context);
    }

    @Override
    public void execute(Callback callback) throws IOException {
        // Params are appended to the URL rather than sent as form fields as in EasyHttpPost, so
        // the debug log shows every request parameter.
        String url = EasyHttp.url(context, this.url).params(params).toString();
        if (debug) {
            AppLog.logDebug(url);
        }
        OtherRequestBuilder requestBuilder = OkHttpUtils.put().url(url).headers(headers).requestBody(requestBody);
        requestBuilder.build().connTimeOut(6000).execute(callback);
    }

    @Override
    public Response execute() throws IOException {
        String url = EasyHttp.url(context, this.url).params(params).toString();
        if (debug) {
            AppLog.logDebug(url);
        }
        OtherRequestBuilder requestBuilder = OkHttpUtils.put().url(url).headers(headers).requestBody(requestBody);
        return requestBuilder.build().connTimeOut(6000).execute();
    }

    /**
     * Stored as given; both execute variants pass it to the builder unchanged.
     */
    public EasyHttpPut requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }
}
