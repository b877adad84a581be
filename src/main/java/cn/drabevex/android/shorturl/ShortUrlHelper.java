/*
 * Asks the server for a shortened form of a long URL on an IO thread and hands the outcome to the
 * caller's consumer on the main thread. A success, a null result and an error all reach that same
 * consumer; the last two arrive as code -1 responses carrying the original long URL.
 */
package cn.drabevex.android.shorturl;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.drabevex.easyandroid.result.SingleResponse;
import cn.drabevex.easyandroid.helper.net.UrlUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpGet;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 短链接工具类
 */
public class ShortUrlHelper {
    public static EasyHttpGet buildShortUrlRequest(Context context, String longUrl) {
        // The long URL is UTF-8 percent-encoded so its own ? and & cannot split this query string.
        return EasyHttp.get(context).url("/api/common/shorten?longUrl=" + UrlUtils.encode(longUrl, "UTF-8"));
    }

    public static void shortenUrl(final Context context, String longUrl, Consumer<SingleResponse<ShortUrl>> consumer) {
        Observable.just(longUrl).map(new Function<String, SingleResponse<ShortUrl>>() {
            @Override
            public SingleResponse<ShortUrl> apply(String s) throws Throwable {
                SingleResponse<ShortUrl> result = buildShortUrlRequest(context, s).executeToEasyObject(ShortUrl.class);
                if (result != null) {
                    return result;
                } else {
                    // Fallback for a null result: code -1, an empty message, and a ShortUrl built
                    // from an empty string and the original URL.
                    return new SingleResponse<>(-1, "", new ShortUrl("", longUrl), null);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(consumer, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // Errors get the same fallback but keep the throwable's message, so the consumer
                // needs no error handler of its own.
                consumer.accept(new SingleResponse<>(-1, throwable.getMessage(), new ShortUrl("", longUrl), null));
            }
        });
    }
}
