/*
 * Wraps one Play Billing client in a lazily created singleton and turns its asynchronous responses
 * into calls on one shared BillingCallback listener. The expected order is getInstance,
 * setListener, initialize, then any operation. initialize builds the client and registers the
 * purchase-update listener. Each operation passes an anonymous BillingCallback to
 * runWhenConnected, and that callback's onConnected makes the actual library call. Responses are
 * checked against BillingResponseCode.OK and routed to the listener's matching success or failure
 * method; every failure also sends the debug message to onError. The listener field is read when
 * each response arrives, not when the request is made.
 */
package cn.drabevex.android.pay.billing;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.easyandroid.helper.AppLog;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {
    /**
     * The shared instance, created on the first getInstance call. Every operation and the single
     * listener live on it, so all callers share one client and one result listener.
     */
    private static BillingManager instance;

    /**
     * Receives the results of every operation and of purchase updates. Each response path checks
     * it for null, so with no listener set, results are dropped silently. Only setListener assigns
     * it.
     */
    private BillingCallback listener;
    /**
     * Built by initialize and null before that. While it is null, runWhenConnected reports
     * BILLCLIENT IS NULL to the operation's inner callback instead of connecting.
     */
    private BillingClient billingClient;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private BillingManager() {
        super();
    }

    /**
     * Checks for null twice. The outer check avoids taking the lock once the instance exists. The
     * inner check, made under the class lock, stops two threads that both saw null from each
     * creating an instance.
     */
    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Decides how the callback's onConnected gets to run, with three cases. With no client it
     * calls onError. With a ready client it calls onConnected at once on the caller's thread.
     * Otherwise it starts a connection, and the outcome arrives later through the state listener.
     * Callers in this class ignore the returned this.
     */
    private BillingManager runWhenConnected(BillingCallback callback) {
        if (billingClient == null) {
            if (callback != null) {
                callback.onError("BILLCLIENT IS NULL");
            }
            return this;
        } else if (billingClient != null && billingClient.isReady()) {
            if (callback != null) {
                callback.onConnected();
            }
            return this;
        }

        // The client is not ready, either never connected or ended. Each call that reaches this
        // point starts its own connection attempt, and only this callback learns that attempt's
        // outcome.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                AppLog.logDebug("onBillingSetupFinished code: " + billingResult.getResponseCode() + ", message: " + billingResult.getDebugMessage());
                // Only response code OK counts as connected. Any other code, for example
                // BILLING_UNAVAILABLE, takes the failure branch.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (callback != null) {
                        // The field is read again after the asynchronous wait, before onConnected
                        // relies on it.
                        if (billingClient == null) {
                            callback.onError("BILLCLIENT IS NULL");
                            return;
                        }
                        callback.onConnected();
                    }
                } else {
                    AppLog.logDebug("连接失败");
                    if (callback != null) {
                        // On failure two events fire in order: onConnectionFailed, then onError
                        // with the library's debug message. The inner callbacks forward only the
                        // first of these to listener.
                        callback.onConnectionFailed();
                        callback.onError(billingResult.getDebugMessage());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The library calls this when its connection to the billing service is lost.
                // onDisconnected reaches listener through the inner callback, while the BILL
                // SERVICE DISCONNECTED string goes to the empty onError.
                AppLog.logDebug("连接断开");
                if (callback != null) {
                    callback.onDisconnected();
                    callback.onError("BILL SERVICE DISCONNECTED");
                }
            }
        });
        // Returns before the connection completes; the operation resumes only inside
        // onBillingSetupFinished.
        return this;
    }

    /**
     * 初始化当前单例
     *
     * @param context Context
     */
    public BillingManager initialize(Context context) {

        // An already connected client is kept, so a repeated initialize call does not drop the
        // connection or the registered purchase listener. A client that exists but is not ready,
        // such as one after endConnection, is replaced by the new one built below.
        if (billingClient != null && billingClient.isReady()) {
            return this;
        }

        // Uses the application context, so the singleton does not keep a reference to the passed
        // Activity. The purchase listener set here is the only place launchPurchaseFlow outcomes
        // arrive, so initialize must run before a purchase is launched. Building does not connect;
        // the first operation connects through runWhenConnected.
        billingClient = BillingClient.newBuilder(context.getApplicationContext()).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                // list is nullable here, so its size is logged as 0 when it is absent. The same
                // null can be passed on to the listener below.
                AppLog.logDebug("onPurchasesUpdated code: " + billingResult.getResponseCode() + ", message: " + billingResult.getDebugMessage() + ", list.size: " + (list == null ? 0 : list.size()));
                // OK delivers the purchases through onPurchasesUpdated. Any other code, including
                // USER_CANCELED, goes to onPurchasesUpdatedFailed followed by onError with the
                // debug message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (listener != null) {
                        if (billingClient == null) {
                            listener.onError("BILLCLIENT IS NULL");
                            return;
                        }
                        // This method does not acknowledge or consume the delivered purchases
                        // itself. The caller finishes each one through consumePurchase or
                        // acknowledgePurchase.
                        listener.onPurchasesUpdated(billingResult, list);
                    }
                } else {
                    if (listener != null) {
                        listener.onPurchasesUpdatedFailed(billingResult, list);
                        listener.onError(billingResult.getDebugMessage());
                    }
                }
            }
        }).build();

        return this;
    }

    /**
     * 关闭连接
     */
    public BillingManager endConnection() {
        // Ends the connection but keeps the client object. isReady then reports false, so the next
        // initialize builds a new client. The null check covers the case where initialize never
        // ran.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        return this;
    }

    /**
     * 购买操作
     * 唤醒谷歌支付的popup弹窗
     *
     * @param activity Activity
     */
    public void launchPurchaseFlow(final Activity activity, ProductDetails productDetails) {
        // The ProductDetails has to come from an earlier querySkuDetails success, because the
        // library builds the flow from that object. Connection outcomes are forwarded to listener
        // here, but the purchase result arrives through the listener set in initialize.
        runWhenConnected(new BillingCallback() {
            @Override
            public void onDisconnected() {
                if (listener != null) {
                    listener.onDisconnected();
                }
            }

            @Override
            public void onConnected() {
                // Wraps exactly one product into the list. Only the product details are set on the
                // params; no offer token is added.
                ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                        ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build());
                // Needs a live Activity to host the billing UI. The BillingResult that
                // launchBillingFlow returns is discarded, so this method reports nothing itself
                // once the flow is launched.
                billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build());
            }

            @Override
            public void onConnectionFailed() {
                if (listener != null) {
                    listener.onConnectionFailed();
                }
            }

            // This override and the ones after it forward to the empty dispatcher methods, which
            // is the same as the interface defaults. Of them, runWhenConnected calls only onError.
            @Override
            public void onProductDetailsFailed(BillingResult billingResult, List<ProductDetails> productDetails) {
                BillingCallbackDispatcher.onProductDetailsFailed(this, billingResult, productDetails);
            }

            @Override
            public void onAcknowledged(BillingResult billingResult, Purchase purchase) {
                BillingCallbackDispatcher.onAcknowledged(this, billingResult, purchase);
            }

            @Override
            public void onAcknowledgeFailed(BillingResult billingResult, Purchase purchase) {
                BillingCallbackDispatcher.onAcknowledgeFailed(this, billingResult, purchase);
            }

            @Override
            public void onPurchasesUpdatedFailed(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onPurchasesUpdatedFailed(this, billingResult, list);
            }

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onPurchasesUpdated(this, billingResult, list);
            }

            @Override
            public void onConsumed(BillingResult billingResult, Purchase item) {
                BillingCallbackDispatcher.onConsumed(this, billingResult, item);
            }

            @Override
            public void onQueryPurchasesFailed(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onQueryPurchasesFailed(this, billingResult, list);
            }

            @Override
            public void onProductDetailsSuccess(BillingResult billingResult, List<ProductDetails> details) {
                BillingCallbackDispatcher.onProductDetailsSuccess(this, billingResult, details);
            }

            @Override
            public void onQueryPurchasesSuccess(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onQueryPurchasesSuccess(this, billingResult, list);
            }

            @Override
            public void onConsumeFailed(BillingResult billingResult, Purchase item) {
                BillingCallbackDispatcher.onConsumeFailed(this, billingResult, item);
            }

            @Override
            public void onPurchaseHistoryFailed(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                BillingCallbackDispatcher.onPurchaseHistoryFailed(this, billingResult, list);
            }

            // runWhenConnected sends BILLCLIENT IS NULL, setup debug messages and BILL SERVICE
            // DISCONNECTED here. They go to the empty dispatcher method, so listener.onError does
            // not receive them.
            @Override
            public void onError(String error) {
                BillingCallbackDispatcher.onError(this, error);
            }

            @Override
            public void onPurchaseHistorySuccess(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                BillingCallbackDispatcher.onPurchaseHistorySuccess(this, billingResult, purchaseHistoryRecordList);
            }
        });
    }

    /**
     * 确认购买（acknowledgePurchase）
     *
     * @param purchase Purchase
     */
    public void consumePurchase(Purchase purchase) {
        // Despite its name, this method sends an acknowledgement for the purchase token, which
        // confirms the purchase without consuming it. The outcome goes to listener's onConsumed or
        // onConsumeFailed.
        runWhenConnected(new BillingCallback() {
            @Override
            public void onDisconnected() {
                if (listener != null) {
                    listener.onDisconnected();
                }
            }

            @Override
            public void onConnected() {
                // Only the purchase token is read from the purchase. The same Purchase object is
                // handed back to the listener on both outcomes, so the caller can match a result
                // to its request.
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build(),
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                // The log line reads onConsumeResponse although this is the
                                // acknowledgement response. acknowledgePurchase's consume response
                                // uses the same label.
                                AppLog.logDebug("onConsumeResponse code: " + billingResult.getResponseCode() + ", message: " + billingResult.getDebugMessage());
                                // OK leads to onConsumed. Any other code leads to onConsumeFailed
                                // and then onError with the debug message.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (listener != null) {
                                        if (billingClient == null) {
                                            listener.onError("BILLCLIENT IS NULL");
                                            return;
                                        }
                                        listener.onConsumed(billingResult, purchase);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onConsumeFailed(billingResult, purchase);
                                        listener.onError(billingResult.getDebugMessage());
                                    }
                                }
                            }
                        });
            }

            // On a connection failure no acknowledgement is sent and nothing in this class retries
            // it. The caller learns of it only through listener.onConnectionFailed.
            @Override
            public void onConnectionFailed() {
                if (listener != null) {
                    listener.onConnectionFailed();
                }
            }

            // As in the other operations, these overrides only reach the empty dispatcher methods.
            @Override
            public void onProductDetailsFailed(BillingResult billingResult, List<ProductDetails> productDetails) {
                BillingCallbackDispatcher.onProductDetailsFailed(this, billingResult, productDetails);
            }

            @Override
            public void onAcknowledged(BillingResult billingResult, Purchase purchase) {
                BillingCallbackDispatcher.onAcknowledged(this, billingResult, purchase);
            }

            @Override
            public void onAcknowledgeFailed(BillingResult billingResult, Purchase purchase) {
                BillingCallbackDispatcher.onAcknowledgeFailed(this, billingResult, purchase);
            }

            @Override
            public void onPurchasesUpdatedFailed(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onPurchasesUpdatedFailed(this, billingResult, list);
            }

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onPurchasesUpdated(this, billingResult, list);
            }

            @Override
            public void onConsumed(BillingResult billingResult, Purchase item) {
                BillingCallbackDispatcher.onConsumed(this, billingResult, item);
            }

            @Override
            public void onQueryPurchasesFailed(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onQueryPurchasesFailed(this, billingResult, list);
            }

            @Override
            public void onProductDetailsSuccess(BillingResult billingResult, List<ProductDetails> details) {
                BillingCallbackDispatcher.onProductDetailsSuccess(this, billingResult, details);
            }

            @Override
            public void onQueryPurchasesSuccess(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onQueryPurchasesSuccess(this, billingResult, list);
            }

            @Override
            public void onConsumeFailed(BillingResult billingResult, Purchase item) {
                BillingCallbackDispatcher.onConsumeFailed(this, billingResult, item);
            }

            @Override
            public void onPurchaseHistoryFailed(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                BillingCallbackDispatcher.onPurchaseHistoryFailed(this, billingResult, list);
            }

            @Override
            public void onError(String error) {
                BillingCallbackDispatcher.onError(this, error);
            }

            @Override
            public void onPurchaseHistorySuccess(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                BillingCallbackDispatcher.onPurchaseHistorySuccess(this, billingResult, purchaseHistoryRecordList);
            }
        });
    }


    /**
     * 消耗购买
     *
     * @param purchase Purchase
     */
    public void acknowledgePurchase(Purchase purchase) {
        // Despite its name, this method consumes the purchase through consumeAsync, which lets a
        // one-time product be bought again. Results are reported through onAcknowledged and
        // onAcknowledgeFailed.
        runWhenConnected(new BillingCallback() {
            @Override
            public void onDisconnected() {
                if (listener != null) {
                    listener.onDisconnected();
                }
            }

            @Override
            public void onConnected() {
                // Consuming sends only the purchase token. Once consumed, the purchase is no
                // longer returned by queryPurchases for its product type.
                billingClient.consumeAsync(ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build(),
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                                AppLog.logDebug("onConsumeResponse code: " + billingResult.getResponseCode() + ", message: " + billingResult.getDebugMessage());
                                // OK leads to onAcknowledged. Any other code leads to
                                // onAcknowledgeFailed and then onError.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (listener != null) {
                                        if (billingClient == null) {
                                            listener.onError("BILLCLIENT IS NULL");
                                            return;
                                        }
                                        listener.onAcknowledged(billingResult, purchase);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onAcknowledgeFailed(billingResult, purchase);
                                        listener.onError(billingResult.getDebugMessage());
                                    }
                                }
                            }
                        });
            }

            // On a connection failure nothing is consumed; listener only receives
            // onConnectionFailed.
            @Override
            public void onConnectionFailed() {
                if (listener != null) {
                    listener.onConnectionFailed();
                }
            }

            // These overrides only reach the empty dispatcher methods, and runWhenConnected calls
            // none of them except onError.
            @Override
            public void onProductDetailsFailed(BillingResult billingResult, List<ProductDetails> productDetails) {
                BillingCallbackDispatcher.onProductDetailsFailed(this, billingResult, productDetails);
            }

            @Override
            public void onAcknowledged(BillingResult billingResult, Purchase purchase) {
                BillingCallbackDispatcher.onAcknowledged(this, billingResult, purchase);
            }

            @Override
            public void onAcknowledgeFailed(BillingResult billingResult, Purchase purchase) {
                BillingCallbackDispatcher.onAcknowledgeFailed(this, billingResult, purchase);
            }

            @Override
            public void onPurchasesUpdatedFailed(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onPurchasesUpdatedFailed(this, billingResult, list);
            }

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onPurchasesUpdated(this, billingResult, list);
            }

            @Override
            public void onConsumed(BillingResult billingResult, Purchase item) {
                BillingCallbackDispatcher.onConsumed(this, billingResult, item);
            }

            @Override
            public void onQueryPurchasesFailed(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onQueryPurchasesFailed(this, billingResult, list);
            }

            @Override
            public void onProductDetailsSuccess(BillingResult billingResult, List<ProductDetails> details) {
                BillingCallbackDispatcher.onProductDetailsSuccess(this, billingResult, details);
            }

            @Override
            public void onQueryPurchasesSuccess(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onQueryPurchasesSuccess(this, billingResult, list);
            }

            @Override
            public void onConsumeFailed(BillingResult billingResult, Purchase item) {
                BillingCallbackDispatcher.onConsumeFailed(this, billingResult, item);
            }

            @Override
            public void onPurchaseHistoryFailed(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                BillingCallbackDispatcher.onPurchaseHistoryFailed(this, billingResult, list);
            }

            @Override
            public void onError(String error) {
                BillingCallbackDispatcher.onError(this, error);
            }

            @Override
            public void onPurchaseHistorySuccess(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                BillingCallbackDispatcher.onPurchaseHistorySuccess(this, billingResult, purchaseHistoryRecordList);
            }
        });
    }


    /**
     * 获取商品的ProductDetails
     *
     * @param skuType 商品类型
     * @param skuIds  商品ID
     */
    public void querySkuDetails(String skuType, String... skuIds) {
        // Looks up ProductDetails for the given ids, all of one product type. Products of another
        // type need a separate call.
        runWhenConnected(new BillingCallback() {
            @Override
            public void onDisconnected() {
                if (listener != null) {
                    listener.onDisconnected();
                }
            }

            @Override
            public void onConnected() {
                // Example: querySkuDetails(BillingClient.ProductType.INAPP, "gem_10", "gem_50")
                // builds two Product entries, both typed INAPP. With no ids the list stays empty
                // and is sent as it is.
                List<QueryProductDetailsParams.Product> subList = new ArrayList<>();
                for (String productId : skuIds) {
                    subList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(skuType)
                            .build());
                }
                // The response arrives asynchronously through the listener below. The ids list was
                // built before the call, so the varargs array is read only once.
                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(subList).build(),
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                                // list is annotated non-null but is still null-checked for the
                                // size log.
                                AppLog.logDebug("onSkuDetailsResponse code: " + billingResult.getResponseCode() + ", message: " + billingResult.getDebugMessage() + ", list.size: " + (list == null ? 0 : list.size()));

                                // OK leads to onProductDetailsSuccess with the library's list. Any
                                // other code leads to onProductDetailsFailed and then onError.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (listener != null) {
                                        if (billingClient == null) {
                                            listener.onError("BILLCLIENT IS NULL");
                                            return;
                                        }
                                        listener.onProductDetailsSuccess(billingResult, list);
                                    }
                                } else {
                                    if (listener != null) {
                                        // On failure the library's list is passed through
                                        // unchanged. The two purchase queries below pass a new
                                        // empty list instead.
                                        listener.onProductDetailsFailed(billingResult, list);
                                        listener.onError(billingResult.getDebugMessage());
                                    }
                                }
                            }
                        });
            }

            // A failed connection means no lookup is made; listener only receives
            // onConnectionFailed.
            @Override
            public void onConnectionFailed() {
                if (listener != null) {
                    listener.onConnectionFailed();
                }
            }

            // These overrides only reach the empty dispatcher methods, matching the interface
            // defaults.
            @Override
            public void onProductDetailsFailed(BillingResult billingResult, List<ProductDetails> productDetails) {
                BillingCallbackDispatcher.onProductDetailsFailed(this, billingResult, productDetails);
            }

            @Override
            public void onAcknowledged(BillingResult billingResult, Purchase purchase) {
                BillingCallbackDispatcher.onAcknowledged(this, billingResult, purchase);
            }

            @Override
            public void onAcknowledgeFailed(BillingResult billingResult, Purchase purchase) {
                BillingCallbackDispatcher.onAcknowledgeFailed(this, billingResult, purchase);
            }

            @Override
            public void onPurchasesUpdatedFailed(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onPurchasesUpdatedFailed(this, billingResult, list);
            }

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onPurchasesUpdated(this, billingResult, list);
            }

            @Override
            public void onConsumed(BillingResult billingResult, Purchase item) {
                BillingCallbackDispatcher.onConsumed(this, billingResult, item);
            }

            @Override
            public void onQueryPurchasesFailed(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onQueryPurchasesFailed(this, billingResult, list);
            }

            @Override
            public void onProductDetailsSuccess(BillingResult billingResult, List<ProductDetails> details) {
                BillingCallbackDispatcher.onProductDetailsSuccess(this, billingResult, details);
            }

            @Override
            public void onQueryPurchasesSuccess(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onQueryPurchasesSuccess(this, billingResult, list);
            }

            @Override
            public void onConsumeFailed(BillingResult billingResult, Purchase item) {
                BillingCallbackDispatcher.onConsumeFailed(this, billingResult, item);
            }

            @Override
            public void onPurchaseHistoryFailed(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                BillingCallbackDispatcher.onPurchaseHistoryFailed(this, billingResult, list);
            }

            @Override
            public void onError(String error) {
                BillingCallbackDispatcher.onError(this, error);
            }

            @Override
            public void onPurchaseHistorySuccess(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                BillingCallbackDispatcher.onPurchaseHistorySuccess(this, billingResult, purchaseHistoryRecordList);
            }
        });
    }

    /**
     * 查询历史购买列表
     *
     * @param skuType String
     */
    public void queryPurchaseHistory(String skuType) {
        // Asks the library for purchase history records of one product type. Success hands the
        // records to onPurchaseHistorySuccess, failure to onPurchaseHistoryFailed.
        runWhenConnected(new BillingCallback() {
            @Override
            public void onDisconnected() {
                if (listener != null) {
                    listener.onDisconnected();
                }
            }

            @Override
            public void onConnected() {
                // Only the product type goes into the params, so every record the library returns
                // for that type is delivered at once.
                billingClient.queryPurchaseHistoryAsync(QueryPurchaseHistoryParams.newBuilder().setProductType(skuType).build(), new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                        // list is nullable here. A null on an OK response is passed unchanged to
                        // onPurchaseHistorySuccess, so that listener method has to accept null.
                        AppLog.logDebug("onPurchaseHistoryResponse code: " + billingResult.getResponseCode() + ", message: " + billingResult.getDebugMessage() + ", list.size: " + (list == null ? 0 : list.size()));

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (listener != null) {
                                if (billingClient == null) {
                                    listener.onError("BILLCLIENT IS NULL");
                                    return;
                                }
                                listener.onPurchaseHistorySuccess(billingResult, list);
                            }
                        } else {
                            if (listener != null) {
                                // Failure replaces the library's list with a new empty ArrayList,
                                // so onPurchaseHistoryFailed always gets a non-null, empty list.
                                listener.onPurchaseHistoryFailed(billingResult, new ArrayList<>());
                                listener.onError(billingResult.getDebugMessage());
                            }
                        }
                    }
                });
            }

            // A failed connection means no history query is made; listener only receives
            // onConnectionFailed.
            @Override
            public void onConnectionFailed() {
                if (listener != null) {
                    listener.onConnectionFailed();
                }
            }

            // These overrides only reach the empty dispatcher methods.
            @Override
            public void onProductDetailsFailed(BillingResult billingResult, List<ProductDetails> productDetails) {
                BillingCallbackDispatcher.onProductDetailsFailed(this, billingResult, productDetails);
            }

            @Override
            public void onAcknowledged(BillingResult billingResult, Purchase purchase) {
                BillingCallbackDispatcher.onAcknowledged(this, billingResult, purchase);
            }

            @Override
            public void onAcknowledgeFailed(BillingResult billingResult, Purchase purchase) {
                BillingCallbackDispatcher.onAcknowledgeFailed(this, billingResult, purchase);
            }

            @Override
            public void onPurchasesUpdatedFailed(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onPurchasesUpdatedFailed(this, billingResult, list);
            }

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onPurchasesUpdated(this, billingResult, list);
            }

            @Override
            public void onConsumed(BillingResult billingResult, Purchase item) {
                BillingCallbackDispatcher.onConsumed(this, billingResult, item);
            }

            @Override
            public void onQueryPurchasesFailed(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onQueryPurchasesFailed(this, billingResult, list);
            }

            @Override
            public void onProductDetailsSuccess(BillingResult billingResult, List<ProductDetails> details) {
                BillingCallbackDispatcher.onProductDetailsSuccess(this, billingResult, details);
            }

            @Override
            public void onQueryPurchasesSuccess(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onQueryPurchasesSuccess(this, billingResult, list);
            }

            @Override
            public void onConsumeFailed(BillingResult billingResult, Purchase item) {
                BillingCallbackDispatcher.onConsumeFailed(this, billingResult, item);
            }

            @Override
            public void onPurchaseHistoryFailed(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                BillingCallbackDispatcher.onPurchaseHistoryFailed(this, billingResult, list);
            }

            @Override
            public void onError(String error) {
                BillingCallbackDispatcher.onError(this, error);
            }

            @Override
            public void onPurchaseHistorySuccess(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                BillingCallbackDispatcher.onPurchaseHistorySuccess(this, billingResult, purchaseHistoryRecordList);
            }
        });
    }


    /**
     * 查询当前购买的列表
     *
     * @param skuType 商品类型
     */
    public void queryPurchases(String skuType) {
        // Asks the library for the purchases the user currently owns of one product type. Success
        // hands them to onQueryPurchasesSuccess, failure to onQueryPurchasesFailed.
        runWhenConnected(new BillingCallback() {
            @Override
            public void onDisconnected() {
                if (listener != null) {
                    listener.onDisconnected();
                }
            }

            @Override
            public void onConnected() {
                // Only the product type is set, so all owned purchases of that type come back in
                // one list.
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(skuType).build(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        // The list is annotated non-null but is still null-checked for the size
                        // log.
                        AppLog.logDebug("onQueryPurchasesResponse code: " + billingResult.getResponseCode() + ", message: " + billingResult.getDebugMessage() + ", list.size: " + (list == null ? 0 : list.size()));

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (listener != null) {
                                if (billingClient == null) {
                                    listener.onError("BILLCLIENT IS NULL");
                                    return;
                                }
                                // The library's list is passed on as it is. It can include
                                // purchases not yet acknowledged or consumed, which the caller can
                                // finish with consumePurchase or acknowledgePurchase.
                                listener.onQueryPurchasesSuccess(billingResult, list);
                            }
                        } else {
                            if (listener != null) {
                                // As with the history query, failure passes a new empty list
                                // rather than the library's list, followed by onError.
                                listener.onQueryPurchasesFailed(billingResult, new ArrayList<>());
                                listener.onError(billingResult.getDebugMessage());
                            }
                        }
                    }
                });
            }

            // A failed connection means no query is made; listener only receives
            // onConnectionFailed.
            @Override
            public void onConnectionFailed() {
                if (listener != null) {
                    listener.onConnectionFailed();
                }
            }

            // These overrides only reach the empty dispatcher methods.
            @Override
            public void onProductDetailsFailed(BillingResult billingResult, List<ProductDetails> productDetails) {
                BillingCallbackDispatcher.onProductDetailsFailed(this, billingResult, productDetails);
            }

            @Override
            public void onAcknowledged(BillingResult billingResult, Purchase purchase) {
                BillingCallbackDispatcher.onAcknowledged(this, billingResult, purchase);
            }

            @Override
            public void onAcknowledgeFailed(BillingResult billingResult, Purchase purchase) {
                BillingCallbackDispatcher.onAcknowledgeFailed(this, billingResult, purchase);
            }

            @Override
            public void onPurchasesUpdatedFailed(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onPurchasesUpdatedFailed(this, billingResult, list);
            }

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onPurchasesUpdated(this, billingResult, list);
            }

            @Override
            public void onConsumed(BillingResult billingResult, Purchase item) {
                BillingCallbackDispatcher.onConsumed(this, billingResult, item);
            }

            @Override
            public void onQueryPurchasesFailed(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onQueryPurchasesFailed(this, billingResult, list);
            }

            @Override
            public void onProductDetailsSuccess(BillingResult billingResult, List<ProductDetails> details) {
                BillingCallbackDispatcher.onProductDetailsSuccess(this, billingResult, details);
            }

            @Override
            public void onQueryPurchasesSuccess(BillingResult billingResult, List<Purchase> list) {
                BillingCallbackDispatcher.onQueryPurchasesSuccess(this, billingResult, list);
            }

            @Override
            public void onConsumeFailed(BillingResult billingResult, Purchase item) {
                BillingCallbackDispatcher.onConsumeFailed(this, billingResult, item);
            }

            @Override
            public void onPurchaseHistoryFailed(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                BillingCallbackDispatcher.onPurchaseHistoryFailed(this, billingResult, list);
            }

            @Override
            public void onError(String error) {
                BillingCallbackDispatcher.onError(this, error);
            }

            @Override
            public void onPurchaseHistorySuccess(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                BillingCallbackDispatcher.onPurchaseHistorySuccess(this, billingResult, purchaseHistoryRecordList);
            }
        });
    }

    /**
     * Replaces the single shared listener. Responses read the field when they arrive, so a request
     * made under an earlier listener reports to whichever listener is set at that moment. Returns
     * this for chaining, for example
     * getInstance().setListener(cb).initialize(context).queryPurchases(type).
     */
    public BillingManager setListener(BillingCallback listener) {
        this.listener = listener;
        return this;
    }
}
