/*
 * Posts ad-related requests to the app backend. Each method starts from the user parameters that
 * UserApi builds, adds its own fields, posts them with EasyHttp and hands the parsed JsonObject
 * reply to the caller's consumer. A failure never reaches the consumer; it is only shown to the
 * user as a toast of the throwable's message.
 */
package cn.drabevex.adplus;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.user.UserApi;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.helper.ToastUtils;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class AdRewardApi {
    public static void postReward(final Activity activity, String adBaseType, String rewardType, float rewardAmount, Consumer<JsonObject> consumer){
        ArrayMap<String, String> params = UserApi.buildParams(activity);
        // Each + "" turns null into the text "null" and numbers into decimal text, so a reward
        // amount of 10f is sent as "10.0".
        params.put("adBaseType", adBaseType + "");
        params.put("rewardType", rewardType + "");
        params.put("rewardAmount", rewardAmount + "");
        // extra is built by the same AdPlusUtils helper that GdtAdProvider uses for the reward
        // video's server-side verification data.
        params.put("extra", AdPlusUtils.buildRewardQuery(activity, adBaseType, rewardType, rewardAmount) + "");
        EasyHttp.post(activity).url("/api/adplus/reward")
                .params(params)
                .observeToJson()
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        ToastUtils.showToast(activity, throwable.getMessage());
                    }
                });
    }

    /**
     * Same request pattern with a single field of its own; the int goes out as decimal text, so 1
     * is sent as "1".
     */
    public static void postPersonalRecommend(final Activity activity, int personalRecommend, Consumer<JsonObject> consumer){
        ArrayMap<String, String> params = UserApi.buildParams(activity);
        params.put("personalRecommend", personalRecommend + "");
        EasyHttp.post(activity).url("/api/adplus/rewardPersonalRecommend")
                .params(params)
                .observeToJson()
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        ToastUtils.showToast(activity, throwable.getMessage());
                    }
                });
    }
}
