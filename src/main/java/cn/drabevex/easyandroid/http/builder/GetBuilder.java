/*
 * Builds a GET RequestCall from the shared URL and headers.
 */
package cn.drabevex.easyandroid.http.builder;

import cn.drabevex.easyandroid.http.RequestCall;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    public RequestCall build() {
        return new RequestCall(requestBuilder().get().build());
    }
}
