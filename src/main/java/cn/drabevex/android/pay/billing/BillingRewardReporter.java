/*
 * Posts a Play purchase's fields, together with the common user parameters, in one request and
 * hands the server's JSON reply to the caller's consumer. A request error shows a toast instead.
 */
package cn.drabevex.android.pay.billing;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.user.UserApi;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.http.EasyHttp;

import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class BillingRewardReporter {
    public static void reportPurchaseReward(Activity activity, String productId, Purchase purchase, Consumer<JsonObject> consumer) {
        // Starts from UserApi.buildParams and adds the purchase fields. Each value becomes a
        // string by appending "", so a null productId or orderId is sent as the text null.
        ArrayMap<String, String> params = UserApi.buildParams(activity);
        params.put("packageName", activity.getPackageName() + "");
        params.put("productId", productId + "");
        params.put("orderId", purchase.getOrderId() + "");
        params.put("purchaseToken", purchase.getPurchaseToken() + "");
        params.put("purchaseTime", purchase.getPurchaseTime() + "");
        params.put("purchaseState", purchase.getPurchaseState() + "");
        params.put("quantity", purchase.getQuantity() + "");
        // The boolean is sent as a digit: an acknowledged purchase sends acknowledged=1, otherwise
        // 0.
        params.put("acknowledged", (purchase.isAcknowledged() ? 1 : 0) + "");
        // The request turns on the signing, timestamp, nonce and encryption options and sets
        // cacheTime to 0. The reply is parsed as JSON for the consumer.
        EasyHttp.post(activity)
                .url("/api/pay/gBillingReward")
                .params(params)
                .cacheTime(0)
                .sign(true)
                .timestamp(true)
                .nonce(true)
                .encrypt(true)
                .observeToJson()
                .subscribe(consumer, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        // On error only the throwable's message is shown as a toast. The caller's
                        // consumer is not called on this path.
                        ToastUtils.showToast(activity, throwable.getMessage());
                    }
                });
    }
}
