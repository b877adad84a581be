/*
 * Builds signed, encrypted POST requests for VIP plan, code and order endpoints. Each method
 * starts from UserApi.buildParams, adds userPackage from a string resource plus its own fields,
 * and sets the same chain: no caching, signature, timestamp, nonce and encryption. The methods
 * that return EasyHttpPost leave subscribing to the caller. useVipCode, fetchVipGoodsList and
 * createVipOrder subscribe at once: they pass the parsed JSON to onNext and, on failure, show the
 * error message as a toast.
 */
package cn.drabevex.android.user;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Locale;

public class VipApi {
    /**
     * 获取套餐次数
     */
    public static EasyHttpPost fetchComboTimesLeft(Activity activity, String orderId) {
        // The shared parameters from UserApi come first; the keys added below are put into that
        // same map.
        ArrayMap<String, String> params = UserApi.buildParams(activity);
        params.put("userPackage", activity.getString(R.string.user_package) + "");
        // A null or empty orderId is still sent, as an empty value, so the key is always present.
        params.put("orderId", TextUtils.isEmpty(orderId) ? "" : orderId);
        // The request is returned unsubscribed, so nothing is sent until the caller observes it.
        return EasyHttp.post(activity)
                .url("/api/user/userComboTimesLeft")
                .params(params)
                .cacheTime(0)
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true);
    }

    /**
     * 获取套餐扣次数列表
     */
    public static EasyHttpPost fetchComboTimesReduceList(Activity activity, String orderId, int count, int page) {
        ArrayMap<String, String> params = UserApi.buildParams(activity);
        params.put("userPackage", activity.getString(R.string.user_package) + "");
        params.put("orderId", TextUtils.isEmpty(orderId) ? "" : orderId);
        // count is sent unchecked, while page is clamped to at least 1: 0 or -3 become "1", and 2
        // stays "2".
        params.put("count", "" + count);
        params.put("page", page < 1 ? "1" : "" + page);
        return EasyHttp.post(activity)
                .url("/api/user/userComboTimesReduceList")
                .params(params)
                .cacheTime(0)
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true);
    }


    /**
     * 使用vip code
     */
    public static void useVipCode(Activity activity, String vipCode, Consumer<JsonObject> onNext) {
        ArrayMap<String, String> params = UserApi.buildParams(activity);
        // vipCode goes through string concatenation without an emptiness check, so a null argument
        // is sent as the text "null".
        params.put("vipCode", "" + vipCode);
        params.put("userPackage", activity.getString(R.string.user_package) + "");
        EasyHttp.post(activity)
                .url("/api/user/vipUserCodeUse")
                .params(params)
                .cacheTime(0)
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true)
                .observeToJson()
                .subscribe(onNext, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // On failure, onNext is not called; the user only sees the throwable's message as
                // a toast.
                ToastUtils.showToast(activity, throwable.getMessage());
            }
        });
    }

    /**
     * 获取vip商品列表
     */
    public static void fetchVipGoodsList(Activity activity, String goodsType, Consumer<JsonObject> onNext) {
        ArrayMap<String, String> params = UserApi.buildParams(activity);
        params.put("userPackage", activity.getString(R.string.user_package) + "");
        // As with orderId, an empty or null goodsType becomes an empty value rather than being
        // omitted.
        params.put("goodsType", TextUtils.isEmpty(goodsType) ? "" : goodsType);
        EasyHttp.post(activity)
                .url("/api/user/vipUserGoodsList")
                .params(params)
                .cacheTime(0)
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true)
                .observeToJson()
                .subscribe(onNext, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                ToastUtils.showToast(activity, throwable.getMessage());
            }
        });
    }

    /**
     * 创建vip订单
     */
    public static void createVipOrder(Activity activity, String goodsId, String goodsNum, String payType, String memo, Consumer<JsonObject> onNext) {
        ArrayMap<String, String> params = UserApi.buildParams(activity);
        params.put("payGoodsId", "" + goodsId);
        params.put("payGoodsNum", "" + goodsNum);
        // payType must be non-null, because toUpperCase is called on it directly. Locale.US keeps
        // the case mapping the same on any device locale; for example "alipay" becomes "ALIPAY".
        params.put("payType", "" + payType.toUpperCase(Locale.US));
        params.put("memo", "" + memo);
        params.put("userPackage", activity.getString(R.string.user_package) + "");
        EasyHttp.post(activity)
                .url("/api/user/vipUserOrderAdd")
                .params(params)
                .cacheTime(0)
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true)
                .observeToJson()
                .subscribe(onNext, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // Order creation errors are reported only by toast; the caller's onNext is never
                // invoked in that case.
                ToastUtils.showToast(activity, throwable.getMessage());
            }
        });
    }

    /**
     * 获取vip订单列表
     */
    public static EasyHttpPost fetchVipOrderList(Activity activity, String payGoodsType, int count, int page) {
        ArrayMap<String, String> params = UserApi.buildParams(activity);
        params.put("userPackage", activity.getString(R.string.user_package) + "");
        params.put("payGoodsType", TextUtils.isEmpty(payGoodsType) ? "" : payGoodsType);
        params.put("count", "" + count);
        // Paging follows the same rule as fetchComboTimesReduceList: any page below 1 is sent as
        // "1".
        params.put("page", page < 1 ? "1" : "" + page);
        return EasyHttp.post(activity)
                .url("/api/user/vipUserOrderList")
                .params(params)
                .cacheTime(0)
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true);
    }
}
