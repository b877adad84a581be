/*
 * Builds requests that use a caller-named method and an optional body.
 */
package cn.drabevex.easyandroid.http.builder;

import cn.drabevex.easyandroid.http.RequestCall;

import okhttp3.RequestBody;

/**
 * A request with another method (PUT, DELETE, PATCH) and a body.
 */
public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {
    private final String method;
    private RequestBody requestBody;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    public RequestCall build() {
        // OkHttp rejects PUT or PATCH without a body, so a missing body becomes an empty one with
        // no content type.
        RequestBody body = requestBody != null ? requestBody : RequestBody.create(new byte[0], null);
        return new RequestCall(requestBuilder().method(method, body).build());
    }
}
