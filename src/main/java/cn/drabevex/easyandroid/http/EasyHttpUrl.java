/*
 * Builds a request URL string from a path or full URL plus query parameters. Relative paths are
 * resolved against the base URL the same way EasyHttpRequest.url does.
 */
package cn.drabevex.easyandroid.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.AppStatus;

import java.util.Map;

public class EasyHttpUrl {
    private Context context;
    private String url;
    protected ArrayMap<String, String> params;

    public EasyHttpUrl(Context context, String url) {
        this.context(context);
        this.url(url);
    }

    public EasyHttpUrl context(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Empty input leaves the URL unset or unchanged.
     */
    public EasyHttpUrl url(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url.startsWith("/") ? AppStatus.getBaseUrl(context) + url : url;
        }
        return this;
    }

    public EasyHttpUrl param(String key, String value) {
        if (params == null) {
            params = new ArrayMap<>();
        }
        params.put(key, value);
        return this;
    }

    public EasyHttpUrl params(ArrayMap<String, String> params) {
        this.params = params;
        return this;
    }

    /**
     * Uses & when the URL already has a ? after its first character, otherwise ?, so a?x=1 plus
     * y=2 gives a?x=1&y=2. A null or empty URL or parameter string returns the URL unchanged.
     */
    private String append(String url, String params) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(params)) {
            int symbolPosition = url.indexOf("?");
            if (symbolPosition > 0) {
                url = url + "&" + params;
            } else {
                url = url + "?" + params;
            }
        }
        return url;
    }

    @Override
    public String toString() {
        // Entries are joined as key=value in iteration order, with no encoding. substring(1) drops
        // the leading &, so entries a=1 and b=2 give a=1&b=2.
        if (params != null && params.size() > 0) {
            StringBuilder paramsAppened = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                paramsAppened.append("&" + key + "=" + value);
            }
            return append(url, paramsAppened.substring(1));
        } else {
            return url;
        }
    }
}
