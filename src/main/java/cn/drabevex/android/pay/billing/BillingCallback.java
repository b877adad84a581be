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
    void onPurchasesUpdatedFailed(BillingResult billingResult, List<Purchase> list);

    /**
     * 购买返回
     * @param billingResult
     * @param list
     */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list);

    /**
     * google 连接成功
     */
    void onConnected();

    /**
     * google 连接失败
     */
    void onConnectionFailed();

    /**
     * 服务断开连接
     */
    void onDisconnected();

    /**
     * consumePurchase 成功的回调
     * @param billingResult
     * @param item
     */
    void onConsumed(BillingResult billingResult, Purchase item);

    /**
     * consumePurchase 失败的回调
     * @param billingResult
     * @param item
     */
    void onConsumeFailed(BillingResult billingResult, Purchase item);

    /**
     * 错误回调
     * @param error
     */
    void onError(String error);

    /**
     * 获取商品的价格 - 查询sku 失败
     * @param billingResult
     * @param productDetails
     */
    void onProductDetailsFailed(BillingResult billingResult, List<ProductDetails> productDetails);

    /**
     * 获取商品的价格的成功回调
     * @param billingResult
     * @param skuDetailsList
     */
    void onProductDetailsSuccess(BillingResult billingResult, List<ProductDetails> skuDetailsList);

    /**
     * acknowledgePurchase 成功的回调
     * @param billingResult
     * @param purchase
     */
    void onAcknowledged(BillingResult billingResult, Purchase purchase);

    /**
     * acknowledgePurchase 失败的回调
     * @param billingResult
     * @param purchase
     */
    void onAcknowledgeFailed(BillingResult billingResult, Purchase purchase);

    /**
     * 获取购买历史 - 查询失败
     * @param billingResult
     * @param list
     */
    void onPurchaseHistoryFailed(BillingResult billingResult, List<PurchaseHistoryRecord> list);

    /**
     * 获取购买历史 - 查询成功
     * @param billingResult
     * @param purchaseHistoryRecordList
     */
    void onPurchaseHistorySuccess(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);


    /**
     * 查询购买 - 查询成功
     * @param billingResult
     * @param list
     */
    void onQueryPurchasesSuccess(BillingResult billingResult, List<Purchase> list);


    /**
     * 查询购买 - 查询失败
     * @param billingResult
     * @param list
     */
    void onQueryPurchasesFailed(BillingResult billingResult, List<Purchase> list);
}
