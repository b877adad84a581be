/*
 * Holds the empty static bodies that every default method of BillingCallback forwards to, with the
 * callback itself as the first argument. An implementation therefore overrides only the events it
 * cares about, and the rest do nothing. Each method ignores all of its arguments and returns at
 * once, touching no shared state and needing no call order.
 */
package cn.drabevex.android.pay.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

/**
 * BillingCallback 各方法的默认空实现
 */
public final class BillingCallbackDispatcher {

    public static void onProductDetailsFailed(BillingCallback callback, BillingResult billingResult, List<ProductDetails> list) {
    }

    public static void onAcknowledged(BillingCallback callback, BillingResult billingResult, Purchase purchase) {
    }

    public static void onAcknowledgeFailed(BillingCallback callback, BillingResult billingResult, Purchase purchase) {
    }

    public static void onPurchasesUpdatedFailed(BillingCallback callback, BillingResult billingResult, List<Purchase> list){
    }

    /**
     * A callback that keeps the default onPurchasesUpdated ends here, so the purchase list it was
     * given is dropped without effect.
     */
    public static void onPurchasesUpdated(BillingCallback callback, BillingResult billingResult, List<Purchase> list){
    }

    public static void onConnected(BillingCallback callback){
    }

    public static void onConnectionFailed(BillingCallback callback){
    }

    public static void onConsumed(BillingCallback callback, BillingResult billingResult, Purchase purchase){
    }

    public static void onQueryPurchasesFailed(BillingCallback callback, BillingResult billingResult, List<Purchase> list){
    }

    public static void onProductDetailsSuccess(BillingCallback callback, BillingResult billingResult, List<ProductDetails> details){
    }

    public static void onQueryPurchasesSuccess(BillingCallback callback, BillingResult billingResult, List<Purchase> list){
    }

    public static void onConsumeFailed(BillingCallback callback, BillingResult billingResult, Purchase item){
    }

    public static void onPurchaseHistoryFailed(BillingCallback callback, BillingResult billingResult, List<PurchaseHistoryRecord> list){
    }

    /**
     * The anonymous callbacks in BillingManager forward their onError here. The connection-stage
     * strings that runWhenConnected sends them therefore end in this empty method and reach no
     * listener.
     */
    public static void onError(BillingCallback callback, String error){
    }

    public static void onPurchaseHistorySuccess(BillingCallback callback, BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList){
    }

    public static void onDisconnected(BillingCallback callback){
    }

}
