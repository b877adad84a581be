/*
 * Base builder shared by the HTTP request types: it holds the target URL, parameters, headers,
 * cache lifetime and debug flag. It turns the raw Response from a subclass's execute() into text,
 * JSON or typed result objects. executeToString is the hub: it checks the local cache, performs
 * the request and stores qualifying bodies. The JSON and typed converters call it and turn any
 * IOException into a response object instead of throwing, and the observe methods wrap each of
 * them in a one-shot RxJava Observable.
 */
package cn.drabevex.easyandroid.http;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.cache.CacheUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.http.callback.Callback;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.result.Response2;
import cn.drabevex.easyandroid.result.SingleResponse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

/**
 * S is the concrete subclass. Every setter returns it through an unchecked cast, so a chain keeps
 * access to subclass methods such as EasyHttpPost.file.
 */
public abstract class EasyHttpRequest<S extends EasyHttpRequest> {
    protected Context context;
    protected String url;
    protected ArrayMap<String, String> params;
    protected ArrayMap<String, String> headers;
    /**
     * Cache lifetime handed to CacheUtils. Only a value above zero lets executeToString store
     * responses.
     */
    protected int cacheTime;
    protected boolean debug;

    public EasyHttpRequest(Context context) {
        context(context);
        // The context is set first because url() reads the base URL from it. params starts as an
        // empty map, so param() and the subclasses can write to it directly.
        params(new ArrayMap<>());
    }

    public S context(Context context) {
        this.context = context;
        return (S) this;
    }

    public S cacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
        return (S) this;
    }

    public S debug(boolean debug) {
        this.debug = debug;
        return (S) this;
    }

    /**
     * The headers map is created lazily, so it stays null until a header is added or a map is
     * supplied.
     */
    public S header(String key, String value) {
        if (headers == null) {
            headers = new ArrayMap<>();
        }
        headers.put(key, value);
        return (S) this;
    }

    /**
     * Replaces the whole map, including any earlier header() entries, and keeps the caller's
     * reference.
     */
    public S headers(ArrayMap<String, String> headers) {
        this.headers = headers;
        return (S) this;
    }

    public S param(String key, String value) {
        if (params == null) {
            params = new ArrayMap<>();
        }
        params.put(key, value);
        return (S) this;
    }

    /**
     * Replaces the map and keeps the caller's reference, so subclasses that add fields during
     * execute write into that same map.
     */
    public S params(ArrayMap<String, String> params) {
        this.params = params;
        return (S) this;
    }

    /**
     * Empty input is ignored and the previous URL is kept. A leading slash is joined to the base
     * URL, so with base B the path /a/b becomes B/a/b.
     */
    public S url(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.url = url.startsWith("/") ? AppStatus.getBaseUrl(context) + url : url;
        }
        return (S) this;
    }

    public abstract void execute(Callback callback) throws IOException;

    public abstract Response execute() throws IOException;

    public String executeToString() throws IOException {
        // The cache key is the URL with params appended as a query string. It is built before
        // execute runs, so fields a subclass adds during execute are not in the key on the first
        // call.
        String paramsUrl = EasyHttp.url(context, this.url).params(params).toString();
        // A cached hit is returned before the network check, so cached data is still served while
        // offline.
        String cache = CacheUtils.getCache(context, paramsUrl, cacheTime);
        if (TextUtils.isEmpty(cache)) {
            if (!NetworkUtils.isNetworkConnected(context)) {
                throw new IOException(context.getString(R.string.tips_no_network));
            }
            Response response = execute();
            // Only successful responses are read; any other response becomes an IOException naming
            // the status code.
            if (response != null && response.isSuccessful()) {
                String responseString = "";
                if (response.body() != null) {
                    responseString = response.body().string();
                }
                // Bodies are stored only when cacheTime is above zero and the body is non-empty.
                // Responses from the app's own server must also begin with {"code":0, so error
                // results are not cached. Responses from other hosts are stored whatever they
                // contain.
                if (cacheTime > 0 && !TextUtils.isEmpty(responseString)) {
                    if (!TextUtils.isEmpty(paramsUrl) && paramsUrl.startsWith(AppStatus.getBaseUrl(context)) && responseString.startsWith("{\"code\":0,")) {
                        CacheUtils.putCache(context, paramsUrl, responseString);
                    }
                    if (!TextUtils.isEmpty(paramsUrl) && !paramsUrl.startsWith(AppStatus.getBaseUrl(context))) {
                        CacheUtils.putCache(context, paramsUrl, responseString);
                    }
                }
                cache = responseString;
            } else {
                if (response == null) {
                    throw new IOException("http response is null");
                }
                throw new IOException("http response code is " + response.code());
            }
        }
        // Never returns null; a missing body yields an empty string.
        return cache != null ? cache : "";
    }

    /**
     * Empty text or a null parse result gives an empty object. A parse exception gives an object
     * with code -2, the exception message, and the exception class as extra, but only for the
     * app's own server. For other hosts the object is empty, which the typed parsers later read as
     * code -1.
     */
    private JsonObject parseJson(String cache) {
        try {
            if (!TextUtils.isEmpty(cache)) {
                JsonObject jsonObject = JsonUtils.fromJson(cache, JsonObject.class);
                if (jsonObject != null) {
                    return jsonObject;
                }
            }
        } catch (Exception e) {
            AppLog.logError(e, e.getMessage());
            JsonObject errorJsonObject = new JsonObject();
            if (url.startsWith(AppStatus.getBaseUrl(context)) || url.startsWith("/")) {
                errorJsonObject.addProperty("code", -2);
                errorJsonObject.addProperty("message", e.getMessage());
                errorJsonObject.addProperty("extra", e.getClass().getName());
            }
            return errorJsonObject;
        }
        return new JsonObject();
    }

    private Response2 parseEasyBase(String cache) {
        return parseEasyBase(parseJson(cache));
    }

    private <T> ListResponse<T> parseEasyList(String cache, Class<T> classT) {
        return parseEasyList(parseJson(cache), classT);
    }

    private <T> SingleResponse<T> parseEasyObject(String cache, Class<T> classT) {
        return parseEasyObject(parseJson(cache), classT);
    }

    /**
     * Never throws IOException. Failures produce the same code -2 object as a parse error for the
     * app's own server, and an empty object otherwise.
     */
    public JsonObject executeToJson() {
        try {
            return parseJson(executeToString());
        } catch (IOException e) {
            AppLog.logError(e, e.getMessage());
            JsonObject errorJsonObject = new JsonObject();
            if (url.startsWith(AppStatus.getBaseUrl(context)) || url.startsWith("/")) {
                errorJsonObject.addProperty("code", -2);
                errorJsonObject.addProperty("message", e.getMessage());
                errorJsonObject.addProperty("extra", e.getClass().getName());
            }
            // Converts to text and back so that network errors and parse errors come out of the
            // same parseJson path.
            return parseJson(errorJsonObject.toString());
        }
    }

    /**
     * If code or message is missing, the result is code -1 with an empty message. With code 0 the
     * extra element is kept, and a hasValue match for extra overrides the hasElement one. Any
     * other code drops extra.
     */
    private Response2 parseEasyBase(JsonObject jsonObject) {
        if (!JsonUtils.hasField(jsonObject, "code") || !JsonUtils.hasField(jsonObject, "message")) {
            Response2 easyBase = new Response2(-1, "");
            return easyBase;
        }
        String msg = JsonUtils.getString(jsonObject, "message", "");
        int code = JsonUtils.getInt(jsonObject, "code", -1);
        if (code == 0) {
            JsonElement extra = JsonUtils.hasElement(jsonObject, "extra") ? JsonUtils.getElement(jsonObject, "extra") : null;
            extra = JsonUtils.hasValue(jsonObject, "extra") ? JsonUtils.getValue(jsonObject, "extra") : extra;
            Response2 easyBase = new Response2(code, msg, extra);
            return easyBase;
        } else {
            Response2 easyBase = new Response2(code, msg);
            return easyBase;
        }
    }

    private <T> ListResponse<T> parseEasyList(JsonObject jsonObject, Class<T> classT) {
        if (!JsonUtils.hasField(jsonObject, "code") || !JsonUtils.hasField(jsonObject, "message")) {
            ListResponse<T> easyList = new ListResponse<>(-1, "", null, null);
            return easyList;
        }
        String msg = JsonUtils.getString(jsonObject, "message", "");
        int code = JsonUtils.getInt(jsonObject, "code", -1);
        if (code == 0) {
            JsonElement extra = JsonUtils.hasElement(jsonObject, "extra") ? JsonUtils.getElement(jsonObject, "extra") : null;
            extra = JsonUtils.hasValue(jsonObject, "extra") ? JsonUtils.getValue(jsonObject, "extra") : extra;
            // data is parsed only when JsonUtils.hasValue reports it. A parse failure is logged
            // and the result keeps code 0 with null data, so callers must check data as well as
            // the code.
            if (JsonUtils.hasValue(jsonObject, "data")) {
                try {
                    ArrayList<T> data = JsonUtils.parseList(jsonObject.get("data"), classT);
                    ListResponse<T> easyList = new ListResponse<>(code, msg, data, extra);
                    return easyList;
                } catch (Exception e) {
                    AppLog.logError(e, e.getMessage());
                }
            }
            ListResponse<T> easyList = new ListResponse<>(code, msg, null, extra);
            return easyList;
        } else {
            ListResponse<T> easyList = new ListResponse<>(code, msg, null, null);
            return easyList;
        }
    }

    private <T> SingleResponse<T> parseEasyObject(JsonObject jsonObject, Class<T> classT) {
        if (!JsonUtils.hasField(jsonObject, "code") || !JsonUtils.hasField(jsonObject, "message")) {
            SingleResponse<T> easyObject = new SingleResponse<>(-1, "", null, null);
            return easyObject;
        }
        String msg = JsonUtils.getString(jsonObject, "message", "");
        int code = JsonUtils.getInt(jsonObject, "code", -1);
        if (code == 0) {
            JsonElement extra = JsonUtils.hasElement(jsonObject, "extra") ? JsonUtils.getElement(jsonObject, "extra") : null;
            extra = JsonUtils.hasValue(jsonObject, "extra") ? JsonUtils.getValue(jsonObject, "extra") : extra;
            // data is parsed when it is an element. It is also parsed when the field exists but is
            // not an element and the caller asked for String, so a value hasElement rejects can
            // still be read as a String.
            if (JsonUtils.hasElement(jsonObject, "data") || (JsonUtils.hasField(jsonObject, "data")
                    && !JsonUtils.hasElement(jsonObject, "data")
                    && classT == String.class)) {
                try {
                    T data = JsonUtils.parseObject(jsonObject.get("data"), classT);
                    SingleResponse<T> easyObject = new SingleResponse<>(code, msg, data, extra);
                    return easyObject;
                } catch (Exception e) {
                    AppLog.logError(e, e.getMessage());
                }
            }
            SingleResponse<T> easyObject = new SingleResponse<>(code, msg, null, extra);
            return easyObject;
        } else {
            SingleResponse<T> easyObject = new SingleResponse<>(code, msg, null, null);
            return easyObject;
        }
    }

    /**
     * Returns a Response2 in every case. An IOException, including the no-network one, becomes
     * code -2 for the app's own server and code -1 for other hosts, because their error object is
     * empty.
     */
    public Response2 executeToEasyBase() {
        try {
            return parseEasyBase(executeToString());
        } catch (IOException e) {
            AppLog.logError(e, e.getMessage());
            JsonObject errorJsonObject = new JsonObject();
            if (url.startsWith(AppStatus.getBaseUrl(context)) || url.startsWith("/")) {
                errorJsonObject.addProperty("code", -2);
                errorJsonObject.addProperty("message", e.getMessage());
                errorJsonObject.addProperty("extra", e.getClass().getName());
            }
            return parseEasyBase(errorJsonObject.toString());
        }
    }

    /**
     * Same error mapping as executeToEasyBase, with null data on failure.
     */
    public <T> SingleResponse<T> executeToEasyObject(Class<T> classT) {
        try {
            return parseEasyObject(executeToString(), classT);
        } catch (IOException e) {
            AppLog.logError(e, e.getMessage());
            JsonObject errorJsonObject = new JsonObject();
            if (url.startsWith(AppStatus.getBaseUrl(context)) || url.startsWith("/")) {
                errorJsonObject.addProperty("code", -2);
                errorJsonObject.addProperty("message", e.getMessage());
                errorJsonObject.addProperty("extra", e.getClass().getName());
            }
            return parseEasyObject(errorJsonObject.toString(), classT);
        }
    }

    /**
     * Same error mapping; failures yield null data rather than an empty list.
     */
    public <T> ListResponse<T> executeToEasyList(Class<T> classT) {
        try {
            return parseEasyList(executeToString(), classT);
        } catch (IOException e) {
            AppLog.logError(e, e.getMessage());
            JsonObject errorJsonObject = new JsonObject();
            if (url.startsWith(AppStatus.getBaseUrl(context)) || url.startsWith("/")) {
                errorJsonObject.addProperty("code", -2);
                errorJsonObject.addProperty("message", e.getMessage());
                errorJsonObject.addProperty("extra", e.getClass().getName());
            }
            return parseEasyList(errorJsonObject.toString(), classT);
        }
    }

    /*---用于RxJava---*/

    public Observable<Response2> observeToEasyBase() {
        // Each subscription runs a new request on the io scheduler and delivers the result on the
        // main thread. Because executeToEasyBase catches IOException, network failures arrive
        // through onNext as code -2 or -1 results rather than through onError.
        return Observable.just(1).map(new Function<Integer, Response2>() {
            @Override
            public Response2 apply(Integer integer) throws Throwable {
                return executeToEasyBase();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public <T> Observable<SingleResponse<T>> observeToEasyObject(Class<T> classT) {
        return Observable.just(1).map(new Function<Integer, SingleResponse<T>>() {
            @Override
            public SingleResponse<T> apply(Integer integer) throws Throwable {
                return executeToEasyObject(classT);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public <T> Observable<ListResponse<T>> observeToEasyList(Class<T> classT) {
        return Observable.just(1).map(new Function<Integer, ListResponse<T>>() {
            @Override
            public ListResponse<T> apply(Integer integer) throws Throwable {
                return executeToEasyList(classT);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<JsonObject> observeToJson() {
        return Observable.just(1).map(new Function<Integer, JsonObject>() {
            @Override
            public JsonObject apply(Integer integer) throws Throwable {
                return executeToJson();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike the Easy variants, an IOException from execute reaches the subscriber through
     * onError.
     */
    public Observable<Response> observe() {
        return Observable.just(1).map(new Function<Integer, Response>() {
            @Override
            public Response apply(Integer integer) throws Throwable {
                return execute();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * An IOException, including the offline one, is delivered through onError. The cache check
     * still runs again on each subscription.
     */
    public Observable<String> observeToString() {
        return Observable.just(1).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Throwable {
                return executeToString();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
