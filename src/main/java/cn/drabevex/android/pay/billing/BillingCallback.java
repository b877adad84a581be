package cn.drabevex.android.pay.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

/**
 * Receives results from BillingManager through setListener. On a failure, the specific failure
 * method runs first and onError follows with the result's debug message. When the client is
 * missing at result time, only onError is called. onPurchasesUpdated lists may be null. Failed
 * history and purchase queries receive a new empty list.
 */
public interface BillingCallback {

    /**
     * 购买失败
     * @param billingResult
     * @param list
     */
    default void onPurchasesUpdatedFailed(BillingResult billingResult, List<Purchase> list) {
        BillingCallbackDispatcher.onPurchasesUpdatedFailed(this, billingResult, list);
    }

    /**
     * 购买返回
     * @param billingResult
     * @param list
     */
    default void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        BillingCallbackDispatcher.onPurchasesUpdated(this, billingResult, list);
    }

    /**
     * google 连接成功
     */
    default void onConnected() {
        BillingCallbackDispatcher.onConnected(this);
    }

    /**
     * google 连接失败
     */
    default void onConnectionFailed() {
        BillingCallbackDispatcher.onConnectionFailed(this);
    }

    /**
     * 服务断开连接
     */
    default void onDisconnected() {
        BillingCallbackDispatcher.onDisconnected(this);
    }

    /**
     * consumePurchase 成功的回调
     * @param billingResult
     * @param item
     */
    default void onConsumed(BillingResult billingResult, Purchase item) {
        BillingCallbackDispatcher.onConsumed(this, billingResult, item);
    }

    /**
     * consumePurchase 失败的回调
     * @param billingResult
     * @param item
     */
    default void onConsumeFailed(BillingResult billingResult, Purchase item) {
        BillingCallbackDispatcher.onConsumeFailed(this, billingResult, item);
    }

    /**
     * 错误回调
     * @param error
     */
    default void onError(String error) {
        BillingCallbackDispatcher.onError(this, error);
    }

    /**
     * 获取商品的价格 - 查询sku 失败
     * @param billingResult
     * @param productDetails
     */
    default void onProductDetailsFailed(BillingResult billingResult, List<ProductDetails> productDetails) {
        BillingCallbackDispatcher.onProductDetailsFailed(this, billingResult, productDetails);
    }

    /**
     * 获取商品的价格的成功回调
     * @param billingResult
     * @param skuDetailsList
     */
    default void onProductDetailsSuccess(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        BillingCallbackDispatcher.onProductDetailsSuccess(this, billingResult, skuDetailsList);
    }

    /**
     * acknowledgePurchase 成功的回调
     * @param billingResult
     * @param purchase
     */
    default void onAcknowledged(BillingResult billingResult, Purchase purchase) {
        BillingCallbackDispatcher.onAcknowledged(this, billingResult, purchase);
    }

    /**
     * acknowledgePurchase 失败的回调
     * @param billingResult
     * @param purchase
     */
    default void onAcknowledgeFailed(BillingResult billingResult, Purchase purchase) {
        BillingCallbackDispatcher.onAcknowledgeFailed(this, billingResult, purchase);
    }

    /**
     * 获取购买历史 - 查询失败
     * @param billingResult
     * @param list
     */
    default void onPurchaseHistoryFailed(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
        BillingCallbackDispatcher.onPurchaseHistoryFailed(this, billingResult, list);
    }

    /**
     * 获取购买历史 - 查询成功
     * @param billingResult
     * @param purchaseHistoryRecordList
     */
    default void onPurchaseHistorySuccess(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
        BillingCallbackDispatcher.onPurchaseHistorySuccess(this, billingResult, purchaseHistoryRecordList);
    }


    /**
     * 查询购买 - 查询成功
     * @param billingResult
     * @param list
     */
    default void onQueryPurchasesSuccess(BillingResult billingResult, List<Purchase> list) {
        BillingCallbackDispatcher.onQueryPurchasesSuccess(this, billingResult, list);
    }


    /**
     * 查询购买 - 查询失败
     * @param billingResult
     * @param list
     */
    default void onQueryPurchasesFailed(BillingResult billingResult, List<Purchase> list) {
        BillingCallbackDispatcher.onQueryPurchasesFailed(this, billingResult, list);
    }
}
