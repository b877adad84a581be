/*
 * Fetches the server's preload key/value list on an IO thread, saves each pair to preferences and
 * delivers the response on the main thread. The request runs only when the returned Observable is
 * subscribed. A null response becomes a code -1 response, and a "timestamp" entry also yields a
 * clock offset.
 */
package cn.drabevex.android.preload;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.android.user.UserApi;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class PreloadRepository {

    /**
     * start is read when this method is called, not at subscription, so any delay before
     * subscribing widens the measured window.
     */
    public static Observable<ListResponse<Preload>> fetchPreloads(Context context) {
        long start = System.currentTimeMillis();
        Observable<ListResponse<Preload>> observable = Observable.just("").map(new Function<String, ListResponse<Preload>>() {
            @Override
            public ListResponse<Preload> apply(String s) throws Throwable {
                ListResponse<Preload> response = EasyHttp.post(context).url("/api/common/preloadlist").params(UserApi.buildParams(context)).executeToEasyList(Preload.class);
                if(response != null){
                    // Example: start 1000 and end 1400 give newTime 1400 + (-400)/2 = 1200.
                    long end = System.currentTimeMillis();
                    // midpoint between request start and response
                    long newTime = end + (start - end)/2;
                    if(response.list != null && response.list.size() > 0){
                        for(Preload item : response.list){
                            // The "timestamp" item also stores its offset from the local midpoint as
                            // "timestamp_offset". The item itself is still saved on the next line.
                            if(TextUtils.equals(item.getKey(), "timestamp")){
                                // A server value of 5000 with newTime 1200 stores "3800"; a
                                // non-numeric value makes parseLong throw, which ends the stream
                                // with an error.
                                PreferenceUtils.putString(context, "timestamp_offset", (Long.parseLong(item.getValue()) - newTime)+"");
                            }
                            // Pairs are written in list order under their own keys, so a key
                            // repeated in the list keeps its last value.
                            PreferenceUtils.putString(context, item.getKey(), item.getValue());
                        }
                    }
                }else{
                    // Null means the request failed; subscribers get code -1 and no list, because
                    // map in RxJava 3 may not emit null.
                    response = new ListResponse<>(-1, "", null, null);
                }
                return response;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
}
