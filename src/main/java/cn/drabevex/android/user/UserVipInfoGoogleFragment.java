/*
 * Runs the VIP membership screen: a user card, a three-column grid of Google Play one-time
 * products, a benefit list, exchange entries and contact links. On the first resume with a network
 * connection it sets a BillingCallback on the shared BillingManager, initializes it and asks for
 * product details; the callbacks fill the grid, settle owned purchases, report each settled
 * purchase to the server and then refresh. selectedIndex is shared with ProductAdapter and
 * ProductClickListener, and decides which product the buy-now button purchases. Every resume calls
 * onRefresh, which re-logs in by token to redraw the user card and, one second later, queries the
 * purchase history.
 */
package cn.drabevex.android.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.adplus.AdLoader2;
import cn.drabevex.adplus.AdPlusUtils;
import cn.drabevex.adplus.AdRewardApi;
import cn.drabevex.android.R;
import cn.drabevex.android.pay.billing.BillingCallback;
import cn.drabevex.android.pay.billing.BillingManager;
import cn.drabevex.android.pay.billing.BillingRewardReporter;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.location.ClipboardUtils;
import cn.drabevex.easyandroid.location.DeviceUtils;
import cn.drabevex.easyandroid.share.ShareHelper;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;
import cn.drabevex.easyandroid.util.umeng.UmengAnalytics;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.android.pay.PayActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressLint({"NotifyDataSetChanged", "CheckResult"})
public class UserVipInfoGoogleFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private TitleBar titleBar;
    private RefreshLayout refreshLayout;

    private LinearLayout userInfoLayout;
    private ImageView avatarView;
    private TextView nickNameView;
    private TextView userTypeView;
    private TextView expireAtView;

    // Package-visible so ProductAdapter can write the selected product's name here.
    TextView goodsTypeNameView;
    private RecyclerView goodsRecyclerView;
    // A ProductAdapter; the item at selectedIndex is what purchaseSelected buys.
    private CommonAdapter<ProductDetails> goodsAdapter;

    private RecyclerView benefitRecyclerView;
    // Package-visible because ProductAdapter replaces its items with the selected product's
    // description.
    CommonAdapter<JsonObject> benefitAdapter;

    // Makes onProductDetailsFailed retry the in-app query at most once per fragment instance.
    protected boolean inAppQueried;
    protected String from;
    protected String goodsType;
    protected String template;
    // Only "0" turns off cache-only loading for the first-resume reward ad; any other value,
    // including the default "1", passes true.
    protected String cacheOnly;
    // The value "0" hides the ad and feedback exchange entries; the default comes from the
    // localized "user_vip_exchange_enable" string.
    protected String canExchangeVip;
    // Index into goodsAdapter: set to the last product when details arrive, moved by
    // ProductClickListener, read during binding and by purchaseSelected.
    protected int selectedIndex;
    // Colour string parsed with Color.parseColor when ProductAdapter builds cell backgrounds, so
    // it must be a valid colour such as the default "#E0E0E0".
    protected String normalStrokeColor;
    // Replaced by a fresh loader in onFirstResume; the ad exchange click reuses whichever instance
    // is current.
    protected AdLoader2 adManager = new AdLoader2();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        return inflater.inflate(R.layout.user_vip_info_activity, container, false);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every argument is optional, and a missing key falls back to the default given here.
        cacheOnly = ExtrasReader.getStringFromBundle(getArguments(), "cacheOnly", "1");
        canExchangeVip = ExtrasReader.getStringFromBundle(getArguments(), "canExchangeVip", LocalizedStrings.getLocalizedString(activity, "user_vip_exchange_enable"));
        from = ExtrasReader.getStringFromBundle(getArguments(), "from", "");
        goodsType = ExtrasReader.getStringFromBundle(getArguments(), "goodsType", "");
        template = ExtrasReader.getStringFromBundle(getArguments(), "template", "");
        normalStrokeColor = ExtrasReader.getStringFromBundle(getArguments(), "normalStrokeColor", "#E0E0E0");

        titleBar = ViewBinder.findView(view, R.id.titlebar);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));
        titleBar.setTitle(R.string.user_vip_title);

        userInfoLayout = ViewBinder.findView(view, R.id.user_vip_user_info);
        avatarView = ViewBinder.findView(view, R.id.user_vip_avatar);
        nickNameView = ViewBinder.findView(view, R.id.user_vip_nick_name);
        userTypeView = ViewBinder.findView(view, R.id.user_vip_user_type);
        expireAtView = ViewBinder.findView(view, R.id.user_vip_expireat);
        goodsTypeNameView = ViewBinder.findView(view, R.id.user_vip_goods_type_name);

        // 刷新
        refreshLayout = ViewBinder.findView(view, R.id.refresh_layout);
        // A pull-to-refresh gesture calls onRefresh.
        refreshLayout.setOnRefreshListener(this);

        // 列表
        goodsAdapter = new ProductAdapter(this, activity, R.layout.user_vip_recyclerview1_item, view);
        goodsRecyclerView = ViewBinder.findView(view, R.id.user_vip_recyclerview1);
        // Products are laid out three per row.
        goodsRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        goodsRecyclerView.setNestedScrollingEnabled(false);
        goodsRecyclerView.setAdapter(goodsAdapter);

        // Benefit rows start in the theme text colours; an item's own "color" overrides the title
        // colour only when it starts with "#", so "#FF0000" applies and "red" is ignored.
        benefitAdapter = new CommonAdapter<JsonObject>(activity, R.layout.user_vip_recyclerview2_item) {
            @Override
            public void convert(ViewHolder holder, JsonObject item, int position) {
                holder.setTextColor(R.id.user_vip_recyclerview2_item_title, Color.parseColor(viewTextColor));
                holder.setTextColor(R.id.user_vip_recyclerview2_item_desc, Color.parseColor(viewTextSecondColor));
                ((TextView) holder.getView(R.id.user_vip_recyclerview2_item_title)).setSingleLine(false);
                holder.setTextFormatted(R.id.user_vip_recyclerview2_item_title, JsonUtils.getStringValue(item, "title", ""));
                holder.setTextFormatted(R.id.user_vip_recyclerview2_item_desc, JsonUtils.getStringValue(item, "desc", ""));
                String color = JsonUtils.getStringValue(item, "color", "");
                if (!TextUtils.isEmpty(color) && color.startsWith("#")) {
                    holder.setTextColor(R.id.user_vip_recyclerview2_item_title, Color.parseColor(color));
                }
                String iconUrl = JsonUtils.getStringValue(item, "icon", "");
                // Icons load only for http or https URLs; ProductAdapter's rows carry an empty
                // icon, so nothing is loaded for them.
                if (!TextUtils.isEmpty(iconUrl) && URLUtil.isNetworkUrl(iconUrl)) {
                    ImageLoader.with(activity).load(iconUrl).into((ImageView) holder.getView(R.id.user_vip_recyclerview2_item_icon));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a row toasts the item's "desc" value.
                        ToastUtils.showToast(activity, JsonUtils.getStringValue(item, "desc", ""));
                    }
                });
            }
        };
        benefitRecyclerView = ViewBinder.findView(view, R.id.user_vip_recyclerview2);
        benefitRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        benefitRecyclerView.setNestedScrollingEnabled(false);
        benefitRecyclerView.setAdapter(benefitAdapter);

        // 点击
        ViewBinder.setOnClick(view, R.id.user_vip_user_info, this);
        ViewBinder.setOnClick(view, R.id.user_vip_code_exchange, this);
        ViewBinder.setOnClick(view, R.id.user_vip_order_list, this);
        ViewBinder.setOnClick(view, R.id.user_vip_combo_times_reduce_list, this);
        ViewBinder.setOnClick(view, R.id.user_vip_tips, this);
        ViewBinder.setOnClick(view, R.id.user_vip_buy_now, this);
        // The buy-now background is built from buttonColor, with two of its colours darkened by
        // blending 5% toward black.
        ViewBinder.setBackground(view, R.id.user_vip_buy_now, DrawableUtils.createStateDrawable(activity, Color.parseColor(buttonColor), ColorUtils.blendARGB(Color.parseColor(buttonColor), Color.BLACK, 0.05f), ColorUtils.blendARGB(Color.parseColor(buttonColor), Color.BLACK, 0.05f), Color.parseColor("#939393"), 0, 0, 0, 0, 0, DimenUtils.dpToPx(activity, 25), DimenUtils.dpToPx(activity, 25), DimenUtils.dpToPx(activity, 25), DimenUtils.dpToPx(activity, 25)));

        ViewBinder.setOnClick(view, R.id.user_vip_adplus_exchange, this);
        // Shown unless canExchangeVip is exactly "0"; onAdLoaded later sets this entry visible
        // again whatever these checks decided.
        ViewBinder.setVisible(view, R.id.user_vip_adplus_exchange, !TextUtils.equals(canExchangeVip, "0"));
        // When isHuaweiDevice() is true and no reward id exists for this template, the ad exchange
        // entry is hidden even if canExchangeVip allows it.
        if (DeviceUtils.isHuaweiDevice() && TextUtils.isEmpty(AdPlusUtils.getRewardId(activity, template, "huawei"))) {
            ViewBinder.setVisible(view, R.id.user_vip_adplus_exchange, false);
        }

        ViewBinder.setOnClick(view, R.id.user_vip_feedback_exchange, this);
        ViewBinder.setVisible(view, R.id.user_vip_feedback_exchange, !TextUtils.equals(canExchangeVip, "0"));

        ViewBinder.setOnClick(view, R.id.user_vip_code_exchange, this);
        ViewBinder.setVisible(view, R.id.user_vip_code_exchange, true);

        // Each contact row is shown only when its localized string is non-empty, and onClick reads
        // the same string.
        ViewBinder.setVisible(view, R.id.user_vip_info_phone, !TextUtils.isEmpty(LocalizedStrings.getLocalizedString(activity, "phone_number")));
        ViewBinder.setOnClick(view, R.id.user_vip_info_phone, this);

        ViewBinder.setVisible(view, R.id.user_vip_info_weixin, !TextUtils.isEmpty(LocalizedStrings.getLocalizedString(activity, "weixin_name")));
        ViewBinder.setOnClick(view, R.id.user_vip_info_weixin, this);

        ViewBinder.setVisible(view, R.id.user_vip_info_weibo, !TextUtils.isEmpty(LocalizedStrings.getLocalizedString(activity, "weibo_name")));
        ViewBinder.setOnClick(view, R.id.user_vip_info_weibo, this);

        ViewBinder.setVisible(view, R.id.user_vip_info_qq_group, !TextUtils.isEmpty(LocalizedStrings.getLocalizedString(activity, "qq_group_number")));
        ViewBinder.setOnClick(view, R.id.user_vip_info_qq_group, this);

        // 样式
        applyViewBackground(true, DimenUtils.dpToPx(activity, 5), R.id.user_vip_user_info, R.id.user_vip_recyclerview1_layout, R.id.user_vip_recyclerview2_layout, R.id.user_vip_adplus_exchange, R.id.user_vip_feedback_exchange, R.id.user_vip_code_exchange, R.id.user_vip_order_list, R.id.user_vip_combo_times_reduce_list, R.id.user_vip_buy_now_layout);
        applyViewTextColor(R.id.user_vip_nick_name, R.id.user_vip_expireat, R.id.user_vip_goods_type_name, R.id.user_vip_adplus_exchange_title, R.id.user_vip_feedback_exchange_title, R.id.user_vip_code_exchange_title, R.id.user_vip_order_list, R.id.user_vip_combo_times_reduce_list);
        applyViewTextSecondColor(R.id.user_vip_adplus_exchange_tips, R.id.user_vip_feedback_exchange_tips, R.id.user_vip_code_exchange_tips);
        // Draws the user card from the current local user right away; onRefresh draws it again
        // after the token login.
        refreshUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the spinner and refreshes on every resume, including returns from purchase and
        // other screens.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onFirstResume() {
        // Billing and ad setup need a connection; without one, the else branch clears the
        // inherited loaded flag and nothing is queried.
        if (NetworkUtils.isNetworkConnected(activity)) {
            // google play
            String productIds = LocalizedStrings.getLocalizedString(activity, "pay_gbilling_productids");
            if (!TextUtils.isEmpty(productIds)) {
                // The listener is set before initialize and the first query in the chain below, so
                // every billing result reaches these callbacks.
                BillingManager.getInstance().setListener(new BillingCallback() {
                    @Override
                    public void onError(String message) {
                        // Errors stop the spinner and show the message, leaving the sections as
                        // they are.
                        refreshLayout.setRefreshing(false);
                        ToastUtils.showToast(activity, message);
                    }

                    @Override
                    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                        refreshLayout.setRefreshing(false);
                        // A purchased item whose first product id contains "acknowledge" is
                        // only acknowledged (consumePurchase acknowledges). Every other purchased
                        // item is consumed (acknowledgePurchase consumes), so it can be bought again.
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // Reads only the first product id, so each purchase must list at
                                // least one.
                                if (purchase.getProducts().get(0).contains("acknowledge")) {
                                    BillingManager.getInstance().consumePurchase(purchase);
                                } else {
                                    BillingManager.getInstance().acknowledgePurchase(purchase);
                                }
                                // Observable.just(1) subscribed on io and observed on the main
                                // thread only moves this view change onto the main thread; the
                                // emitted 1 is ignored.
                                Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer i) throws Throwable {
                                        ViewBinder.setVisible(rootView, R.id.user_vip_order_pending, false);
                                    }
                                });
                            } else {
                                Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer i) throws Throwable {
                                        ViewBinder.setVisible(rootView, R.id.user_vip_order_pending, true);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onQueryPurchasesSuccess(BillingResult result, List<Purchase> purchases) {
                        refreshLayout.setRefreshing(false);
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                if (purchase.getProducts().get(0).contains("acknowledge")) {
                                    BillingManager.getInstance().consumePurchase(purchase);
                                } else {
                                    BillingManager.getInstance().acknowledgePurchase(purchase);
                                }
                                Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer i) throws Throwable {
                                        ViewBinder.setVisible(rootView, R.id.user_vip_order_pending, false);
                                    }
                                });
                            } else {
                                Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer i) throws Throwable {
                                        ViewBinder.setVisible(rootView, R.id.user_vip_order_pending, true);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onPurchaseHistorySuccess(BillingResult result, List<PurchaseHistoryRecord> purchases) {
                        // The history query from onRefresh needs only to stop the spinner.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onProductDetailsSuccess(BillingResult result, List<ProductDetails> details) {
                        refreshLayout.setRefreshing(false);
                        // A null or empty list hides the grid, benefit list and buy-now bar.
                        if (details != null && details.size() > 0) {
                            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer i) throws Throwable {
                                    ViewBinder.setVisible(rootView, R.id.user_vip_recyclerview1_layout, true);
                                    ViewBinder.setVisible(rootView, R.id.user_vip_recyclerview2_layout, true);
                                    ViewBinder.setVisible(rootView, R.id.user_vip_buy_now_layout, true);
                                    // Selects the last product, e.g. three products give index 2;
                                    // it is set before setItems so binding that row fills the
                                    // benefit list and buy-now label.
                                    selectedIndex = details.size() - 1;
                                    goodsAdapter.setItems(details);
                                }
                            });
                            // Runs right after posting the UI update, without waiting for it, and
                            // leads to onQueryPurchasesSuccess.
                            BillingManager.getInstance().queryPurchases("inapp");
                        } else {
                            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer i) throws Throwable {
                                    ViewBinder.setVisible(rootView, R.id.user_vip_recyclerview1_layout, false);
                                    ViewBinder.setVisible(rootView, R.id.user_vip_recyclerview2_layout, false);
                                    ViewBinder.setVisible(rootView, R.id.user_vip_buy_now_layout, false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onProductDetailsFailed(BillingResult result, List<ProductDetails> details) {
                        Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer i) throws Throwable {
                                ViewBinder.setVisible(rootView, R.id.user_vip_recyclerview1_layout, false);
                                ViewBinder.setVisible(rootView, R.id.user_vip_recyclerview2_layout, false);
                                ViewBinder.setVisible(rootView, R.id.user_vip_buy_now_layout, false);
                            }
                        });
                        // Hides the purchase sections and re-issues the query once; a second
                        // failure only hides them.
                        if (!inAppQueried) {
                            inAppQueried = true;
                            BillingManager.getInstance().querySkuDetails("inapp", productIds);
                        }
                    }

                    @Override
                    public void onAcknowledged(BillingResult result, Purchase purchase) {
                        refreshLayout.setRefreshing(false);
                        // After acknowledging, the purchase is reported to the server under its
                        // first product id, and the server's answer triggers onRefresh so the user
                        // card shows the new VIP state.
                        BillingRewardReporter.reportPurchaseReward(activity, purchase.getProducts().get(0), purchase, new Consumer<JsonObject>() {
                            @Override
                            public void accept(JsonObject json) throws Throwable {
                                onRefresh();
                            }
                        });
                    }

                    @Override
                    public void onConsumed(BillingResult result, Purchase purchase) {
                        refreshLayout.setRefreshing(false);
                        // Consumed purchases take the same report-then-refresh path as
                        // acknowledged ones.
                        BillingRewardReporter.reportPurchaseReward(activity, purchase.getProducts().get(0), purchase, new Consumer<JsonObject>() {
                            @Override
                            public void accept(JsonObject json) throws Throwable {
                                onRefresh();
                            }
                        });
                    }
                }).initialize(activity).querySkuDetails("inapp", productIds.split(";"));
            } else {
                // No product ids are configured, so the purchase sections stay hidden.
                ViewBinder.setVisible(rootView, R.id.user_vip_recyclerview1_layout, false);
                ViewBinder.setVisible(rootView, R.id.user_vip_recyclerview2_layout, false);
                ViewBinder.setVisible(rootView, R.id.user_vip_buy_now_layout, false);
            }
            // 广告
            adManager = new AdLoader2();
            // Without a signed-in user the reward ad is not preloaded; the billing setup above has
            // already run.
            if (UserManager.getCurrentUser(activity) == null) {
                return;
            }
            // Preloads the "no_ad" reward; a successful load reveals the exchange entry, and a
            // reward is posted to the server, whose "message" is toasted when present.
            adManager.loadRewardAdOfType(activity, "no_ad", 100f, !TextUtils.equals(cacheOnly, "0"), template, new AdLoader2.AdListener2() {
                @Override
                public void onAdLoaded(String adId) {
                    ViewBinder.setVisible(rootView, R.id.user_vip_adplus_exchange, true);
                }

                @Override
                public void onAdFailed(String adId, int code, String message) {
                    // A failed preload is only logged, so the entry keeps its earlier visibility.
                    AppLog.logDebug("onAdFailed " + adId + " " + code + " " + message);
                }

                @Override
                public void onReward(String adId, String type, float amount) {
                    AdRewardApi.postReward(activity, adId, type, amount, new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject json) throws Throwable {
                            if (json != null && json.has("message")) {
                                ToastUtils.showToast(activity, JsonUtils.getStringValue(json, "message", ""));
                            }
                        }
                    });
                }
            });
        } else {
            // Reached only when there is no network connection.
            loaded = false;
        }
    }

    public void purchaseSelected() {
        // Needs the product list to be loaded; the buy-now bar is made visible only in
        // onProductDetailsSuccess, after selectedIndex points at a real item.
        BillingManager.getInstance().launchPurchaseFlow(activity, goodsAdapter.getItem(selectedIndex));
    }

    @SuppressLint("SetTextI18n")
    public void refreshUserInfo() {
        // Three cases: a VIP user gets the full card with expiry, a signed-in non-VIP user gets an
        // empty expiry line, and no user gets the placeholder avatar, the default name and hidden
        // badge and expiry.
        UserBase user = UserManager.getUser(activity, false);
        if (user != null && UserManager.isVip(user)) {
            ImageLoader.with(activity).load(user.getAvatar()).placeholder(R.drawable.avatar_default).circleCrop().into(avatarView);
            userInfoLayout.setGravity(Gravity.NO_GRAVITY);
            ViewBinder.setText(nickNameView, -1, user.getNickName());
            userTypeView.setVisibility(View.VISIBLE);
            userTypeView.setBackgroundResource(UserManager.getUserTypeIcon(activity, user));
            ViewBinder.setTextOrRes(userTypeView, -1, UserManager.getUserTypeLabel(activity, user));
            // Text is the expiry label, a full-width colon, then either the forever label when
            // isUserType21 holds or the getVipExpireAt() value.
            ViewBinder.setText(expireAtView, -1, getString(R.string.user_vip_expireat) + "：" + (UserManager.isUserType21(user) ? getString(R.string.user_vip_forever) : user.getVipExpireAt()));
            expireAtView.setVisibility(View.VISIBLE);
        } else {
            if (user != null) {
                ImageLoader.with(activity).load(user.getAvatar()).placeholder(R.drawable.avatar_default).circleCrop().into(avatarView);
                userInfoLayout.setGravity(Gravity.NO_GRAVITY);
                ViewBinder.setText(nickNameView, -1, user.getNickName());
                userTypeView.setVisibility(View.VISIBLE);
                userTypeView.setBackgroundResource(UserManager.getUserTypeIcon(activity, user));
                ViewBinder.setTextOrRes(userTypeView, -1, UserManager.getUserTypeLabel(activity, user));
                // The expiry view stays visible but empty for non-VIP users, keeping the card's
                // layout.
                ViewBinder.setText(expireAtView, -1, "");
                expireAtView.setVisibility(View.VISIBLE);
            } else {
                ImageLoader.with(activity).load("").placeholder(R.drawable.avatar_default).circleCrop().into(avatarView);
                // With only the name line showing, the card centres it vertically.
                userInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
                ViewBinder.setTextOrRes(nickNameView, -1, R.string.user_type_0);
                userTypeView.setVisibility(View.GONE);
                userTypeView.setBackgroundResource(R.drawable.user_type_10);
                ViewBinder.setText(userTypeView, -1, "");
                ViewBinder.setText(expireAtView, -1, "");
                expireAtView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from PayActivity refreshes the user card and purchase history.
        if (requestCode == PayActivity.payRequestCode && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    @Override
    public void onClick(View view) {
        // A rapid repeat click is dropped before any branch runs.
        if (RapidClickGuard.isRapidClick()) {
            return;
        }
        // Ids are distinct, so at most one branch matches; branches that check for a signed-in
        // user return silently when there is none.
        if (view.getId() == R.id.user_vip_user_info) {
            if (UserManager.getCurrentUser(activity) == null) {
                return;
            }
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_USER_INFO");
            EasyTypeAction.startTypeAction(activity, "", "class", "cn.drabevex.android.user.UserBaseInfoActivity");
        }
        if (view.getId() == R.id.user_vip_adplus_exchange) {
            if (UserManager.getCurrentUser(activity) == null) {
                return;
            }
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_ADPLUS_EXCHANGE");
            // The click path always loads without cache-only and toasts a load failure, unlike the
            // silent preload in onFirstResume.
            adManager.loadRewardAdOfType(activity, "no_ad", 100f, false, template, new AdLoader2.AdListener2() {
                @Override
                public void onAdLoaded(String adId) {
                    ViewBinder.setVisible(rootView, R.id.user_vip_adplus_exchange, true);
                }

                @Override
                public void onAdFailed(String adId, int code, String message) {
                    ToastUtils.showToast(activity, message);
                }

                @Override
                public void onReward(String adId, String type, float amount) {
                    AdRewardApi.postReward(activity, adId, type, amount, new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject json) throws Throwable {
                            if (json != null && json.has("message")) {
                                ToastUtils.showToast(activity, JsonUtils.getStringValue(json, "message", ""));
                            }
                        }
                    });
                }
            });
        }
        if (view.getId() == R.id.user_vip_feedback_exchange) {
            if (UserManager.getCurrentUser(activity) == null) {
                return;
            }
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_FEEDBACK_EXCHANGE");
            // Arguments are passed as one query-style string: custom, a tag with the user_type_20
            // label and a title.
            EasyTypeAction.startTypeActionWithArgs(activity, "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "custom=from_user_vip_activity&tag=" + getString(R.string.user_type_20) + "&title=" + getString(R.string.user_vip_feedback_exchange));
        }
        if (view.getId() == R.id.user_vip_code_exchange) {
            if (UserManager.getCurrentUser(activity) == null) {
                return;
            }
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_CODE_EXCHANGE");
            EasyTypeAction.startTypeActionWithArgs(activity, "", "class", "cn.drabevex.android.user.UserVipCodeUseActivity", "");
        }
        if (view.getId() == R.id.user_vip_order_list) {
            if (UserManager.getCurrentUser(activity) == null) {
                return;
            }
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_ORDER_LIST");
            // The order list URL fixes the channel to google and appends goodsType, which is empty
            // by default.
            EasyTypeAction.startTypeAction(activity, "", "url", AppStatus.getBaseUrl(activity) + "/user/vipUserOrderList?channel=google&payGoodsType=" + goodsType);
        }
        if (view.getId() == R.id.user_vip_combo_times_reduce_list) {
            if (UserManager.getCurrentUser(activity) == null) {
                return;
            }
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_COMBO_TIMES_REDUCE_LIST");
            EasyTypeAction.startTypeAction(activity, "", "url", AppStatus.getBaseUrl(activity) + "/user/userComboTimesReduceList?payGoodsType=" + goodsType);
        }
        if (view.getId() == R.id.user_vip_tips) {
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_TIPS");
            EasyTypeAction.startTypeActionWithArgs(activity, "", "url", AppStatus.getBaseUrl(activity) + "/help?id=1005", "");
        }
        if (view.getId() == R.id.user_vip_info_phone) {
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_INFO_PHONE");
            EasyTypeAction.startTypeAction(activity, "", "action", "tel:" + LocalizedStrings.getLocalizedString(activity, "phone_number"));
        }
        if (view.getId() == R.id.user_vip_info_weixin) {
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_INFO_WEIXIN");
            String weixinName = LocalizedStrings.getLocalizedString(activity, "weixin_name");
            // Copies the name first; only when the callback reports code 1 with non-empty data
            // does it try to open the app, toasting success or not-installed.
            ClipboardUtils.copyText(activity, weixinName, new ClipboardUtils.ClipboardCallback<CharSequence>() {
                @Override
                public void onResult(int resultCode, CharSequence resultData) {
                    if (resultCode == 1 && !TextUtils.isEmpty(resultData)) {
                        if (ShareHelper.openWeixin(activity, weixinName)) {
                            ToastUtils.showToast(activity, R.string.tips_weixin_copyed);
                        } else {
                            ToastUtils.showToast(activity, R.string.social_weixin_not_install);
                        }
                    }
                }
            });
        }
        if (view.getId() == R.id.user_vip_info_weibo) {
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_INFO_WEIBO");
            // A false result is taken to mean the app is missing, and a toast says so.
            if (!ShareHelper.openWeiboProfile(activity, null)) {
                ToastUtils.showToast(activity, R.string.social_weibo_not_install);
            }
        }
        if (view.getId() == R.id.user_vip_info_qq_group) {
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_INFO_QQ_GROUP");
            if (!ShareHelper.openQQGroup(activity, null)) {
                ToastUtils.showToast(activity, R.string.social_qq_not_install);
            }
        }
        if (view.getId() == R.id.user_vip_buy_now) {
            if (UserManager.getCurrentUser(activity) == null) {
                return;
            }
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_BUY_NOW");
            // Buys the product at selectedIndex, which the grid shows as selected.
            purchaseSelected();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner so it does not stay shown while another screen is in front.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Skipped once the activity is finishing, since both results would update its views.
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        // Token login updates the stored user, then the card is redrawn from it.
        UserApi.tokenLogin(activity).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(@NonNull JsonObject json) throws Throwable {
                refreshUserInfo();
            }
        });
        // After one second, queries the in-app purchase history, whose success callback stops the
        // spinner started in onResume.
        Observable.timer(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Throwable {
                BillingManager.getInstance().queryPurchaseHistory("inapp");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the shared BillingManager connection; onFirstResume of a new instance initializes
        // it again.
        BillingManager.getInstance().endConnection();
    }

}
