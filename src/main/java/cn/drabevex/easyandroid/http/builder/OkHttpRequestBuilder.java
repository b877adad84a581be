/*
 * Base of the fluent request builders. url and headers are stored here, and each subclass's
 * build() adds its method and body to requestBuilder(). The self type T lets url() and headers()
 * return the subclass, so a chain keeps the subclass's methods.
 */
package cn.drabevex.easyandroid.http.builder;

import java.util.Map;

import cn.drabevex.easyandroid.http.RequestCall;

import okhttp3.Request;

/**
 * URL and headers shared by the request builders.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {
    protected String url;
    protected Map<String, String> headers;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T headers(Map<String, String> headers) {
        this.headers = headers;
        return (T) this;
    }

    protected Request.Builder requestBuilder() {
        // url must be set before build; Request.Builder throws IllegalArgumentException for an
        // invalid URL.
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header replaces any earlier value with the same name.
                builder.header(header.getKey(), header.getValue());
            }
        }
        return builder;
    }

    public abstract RequestCall build();
}
