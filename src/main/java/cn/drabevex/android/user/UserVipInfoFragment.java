/*
 * Runs the membership screen: a user header, a four-column grid of purchasable goods, a two-column
 * tequanAdapter grid for the selected goods, and rows for ad, feedback and code exchange, order
 * lists and contact links. onViewCreated reads the arguments, binds the views and builds both
 * adapters. Every onResume shows the spinner and calls onRefresh, whose token login ends in
 * finishRefresh and updateUserInfo. onFirstResume loads the goods for goodsType and, for a
 * logged-in user, preloads a reward ad. selectedPosition, goodsTypeNameView and tequanAdapter are
 * shared with GoodsAdapter and ItemClickListener, and the buy button hands the selected goods to
 * createOrderAndPay.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.adplus.AdLoader2;
import cn.drabevex.adplus.AdPlusUtils;
import cn.drabevex.adplus.AdRewardApi;
import cn.drabevex.android.R;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.share.ShareHelper;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.location.ClipboardUtils;
import cn.drabevex.easyandroid.location.DeviceUtils;
import cn.drabevex.easyandroid.helper.text.EmptyCharSequence;
import cn.drabevex.easyandroid.util.res.DrawableUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.umeng.UmengAnalytics;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.android.pay.PayActivity;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

/**
 * CheckResult is suppressed because the Disposable returned by subscribe in onRefresh is not kept.
 */
@SuppressLint("CheckResult")
public class UserVipInfoFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private TitleBar titleBar;

    private ImageView avatarView;
    private TextView nickNameView;
    private TextView userTypeView;
    private TextView expireAtView;
    /**
     * Package-visible so GoodsAdapter can set it to the selected goods' name followed by
     * R.string.user_vip_tequan.
     */
    TextView goodsTypeNameView;

    private RecyclerView recyclerView1;
    private CommonAdapter<JsonObject> goodsAdapter;

    private RecyclerView recyclerView2;
    /**
     * Package-visible so GoodsAdapter can replace its items with the selected goods' "content"
     * array.
     */
    CommonAdapter<JsonObject> tequanAdapter;

    private LinearLayout userInfoLayout;
    private RefreshLayout refreshLayout;
    /**
     * Created here and created again in onFirstResume; the ad exchange in onClick uses whichever
     * instance is current.
     */
    protected AdLoader2 adPlusHelper = new AdLoader2();
    /**
     * Index into goodsAdapter's items. GoodsAdapter reads it when binding, createOrderAndPay reads
     * it, and ItemClickListener writes it. onFirstResume points it at the last goods on each load,
     * for example 3 for a four-item list.
     */
    protected int selectedPosition;
    /**
     * Argument with default "1". Only the value "0" turns off the cache-only flag of the first
     * reward-ad load; any other value passes true.
     */
    protected String cacheOnly;
    /**
     * Argument whose default comes from the localized string user_vip_exchange_enable. "0" hides
     * the ad and feedback exchange rows, and any other value shows them.
     */
    protected String canExchangeVip;
    protected String from;
    /**
     * Argument sent to fetchVipGoodsList and appended as payGoodsType to the order-list and
     * reduce-list URLs.
     */
    protected String goodsType;
    protected String template;
    /**
     * Argument with default "#E0E0E0". GoodsAdapter parses it for every cell's background, so it
     * must be a valid colour string.
     */
    protected String normalStrokeColor;

    /**
     * Orders the goods at selectedPosition. Nothing happens when getItem gives null or when
     * UserManager.isUserType21 is true. Otherwise a loading dialog covers the createVipOrder
     * request, and a code-0 reply opens PayActivity for a result that comes back through
     * onActivityResult with payRequestCode.
     */
    public void createOrderAndPay() {
        JsonObject goods = goodsAdapter.getItem(selectedPosition);
        if (goods != null) {
            if (UserManager.isUserType21(activity)) {
                return;
            }
            String goodsId = JsonUtils.getString(goods, "goodsId", "");
            LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showDialog(activity);
            VipApi.createVipOrder(activity, goodsId, "1", "", "", new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject json) throws Throwable {
                    // The dialog is dismissed first, so it closes on every reply, including a null
                    // one or an error code.
                    AppCompatBaseDialogFragment.dismissDialog(activity);
                    if (json != null && json.has("code")) {
                        // The server message is shown for any reply that carries a code, whether
                        // it succeeded or not.
                        ToastUtils.showToast(activity, JsonUtils.getString(json, "message", ""));
                        if (JsonUtils.getInt(json, "code", -1) == 0) {
                            JsonObject data = JsonUtils.getJsonObject(json, "data");
                            String orderPrefix = JsonUtils.getString(data, "orderPrefix", "");
                            String orderId = JsonUtils.getString(data, "orderId", "");
                            String subject = JsonUtils.getString(data, "subject", "");
                            String body = JsonUtils.getString(data, "body", "");
                            String payPrice = JsonUtils.getString(data, "payPrice", "");
                            // Builds a query-style string. For example, orderId A1 and payPrice
                            // 9.9 give orderPrefix=…&orderId=A1&subject=…&body=…&payPrice=9.9. A
                            // missing field becomes an empty value after its key.
                            String extras = new EmptyCharSequence().append("orderPrefix=").append(orderPrefix)
                                    .append("&orderId=").append(orderId).append("&subject=").append(subject)
                                    .append("&body=").append(body).append("&payPrice=").append(payPrice).toString();
                            EasyTypeAction.startTypeActionForResult(activity, "", "class", "cn.drabevex.android.pay.PayActivity", extras, PayActivity.payRequestCode);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs when tokenLogin emits. It stops the spinner, then rereads the stored user so the header
     * shows the refreshed account.
     */
    public void finishRefresh() {
        refreshLayout.setRefreshing(false);
        updateUserInfo();
    }

    @SuppressLint("SetTextI18n")
    public void updateUserInfo() {
        UserBase user = UserManager.getUser(activity, false);
        // This runs on every refresh, so each branch sets every view the other branches change
        // (gravity, badge visibility, expiry visibility). Otherwise state from an earlier user
        // would linger.
        if (user != null && UserManager.isVip(user)) {
            ImageLoader.with(activity).load(user.getAvatar()).placeholder(R.drawable.avatar_default).circleCrop().into(avatarView);
            userInfoLayout.setGravity(Gravity.NO_GRAVITY);
            ViewBinder.setText(nickNameView, -1, user.getNickName());
            userTypeView.setVisibility(View.VISIBLE);
            userTypeView.setBackgroundResource(UserManager.getUserTypeIcon(activity, user));
            ViewBinder.setTextRes(userTypeView, -1, UserManager.getUserTypeLabel(activity, user));
            ViewBinder.setText(expireAtView, -1, new StringBuilder().append(getString(R.string.user_vip_expireat)).append("：")
                    .append(UserManager.isUserType21(user) ? getString(R.string.user_vip_forever) : user.getVipExpireAt()).toString());
            expireAtView.setVisibility(View.VISIBLE);
        } else if (user != null) {
            ImageLoader.with(activity).load(user.getAvatar()).placeholder(R.drawable.avatar_default).circleCrop().into(avatarView);
            userInfoLayout.setGravity(Gravity.NO_GRAVITY);
            ViewBinder.setText(nickNameView, -1, user.getNickName());
            userTypeView.setVisibility(View.VISIBLE);
            userTypeView.setBackgroundResource(UserManager.getUserTypeIcon(activity, user));
            ViewBinder.setTextRes(userTypeView, -1, UserManager.getUserTypeLabel(activity, user));
            ViewBinder.setText(expireAtView, -1, "");
            expireAtView.setVisibility(View.VISIBLE);
        } else {
            ImageLoader.with(activity).load("").placeholder(R.drawable.avatar_default).circleCrop().into(avatarView);
            userInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
            ViewBinder.setTextRes(nickNameView, -1, R.string.user_type_0);
            userTypeView.setVisibility(View.GONE);
            userTypeView.setBackgroundResource(R.drawable.user_type_10);
            ViewBinder.setText(userTypeView, -1, "");
            ViewBinder.setText(expireAtView, -1, "");
            expireAtView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFirstResume() {
        if (NetworkUtils.isNetworkConnected(activity)) {
            VipApi.fetchVipGoodsList(activity, goodsType, new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject result) throws Throwable {
                    // A null reply or a non-zero code leaves the sections' visibility as it was.
                    if (result != null && JsonUtils.getInt(result, "code", -1) == 0) {
                        ArrayList<JsonObject> list = JsonUtils.toList(JsonUtils.getJsonArray(result, "data"), JsonObject.class);
                        if (list != null && list.size() > 0) {
                            ViewBinder.setVisible(rootView, R.id.user_vip_recyclerview1_layout, true);
                            ViewBinder.setVisible(rootView, R.id.user_vip_recyclerview2_layout, true);
                            ViewBinder.setVisible(rootView, R.id.user_vip_buy_now_layout, true);
                            // The selection defaults to the last goods before setItems, so the
                            // first bind already shows that item's content and its sale price on
                            // the buy button.
                            selectedPosition = list.size() - 1;
                            goodsAdapter.setItems(list);
                        } else {
                            ViewBinder.setVisible(rootView, R.id.user_vip_recyclerview1_layout, false);
                            ViewBinder.setVisible(rootView, R.id.user_vip_recyclerview2_layout, false);
                            ViewBinder.setVisible(rootView, R.id.user_vip_buy_now_layout, false);
                        }
                    }
                }
            });

            // adPlusHelper is assigned here, before the login check, so logged-out users still
            // get an instance.
            adPlusHelper = new AdLoader2();
            // A guest gets no ad preload, so the exchange row keeps the visibility set in
            // onViewCreated.
            if (UserManager.getCurrentUser(activity) == null) {
                return;
            }
            // the remaining listener callbacks keep their default behaviour
            adPlusHelper.loadRewardAdOfType(activity, "no_ad", 100.0f, !TextUtils.equals(cacheOnly, "0"), template, new AdLoader2.AdListener2() {
                @Override
                public void onAdLoaded(String placementName) {
                    ViewBinder.setVisible(rootView, R.id.user_vip_adplus_exchange, true);
                }

                @Override
                public void onAdFailed(String placementName, int errCode, String errorMessage) {
                    AppLog.logDebug("onAdFailed " + placementName + " " + errCode + " " + errorMessage);
                }

                @Override
                public void onReward(String placementName, String type, float amount) {
                    AdRewardApi.postReward(activity, placementName, type, amount, new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject json) throws Throwable {
                            if (json != null) {
                                if (json.has("message")) {
                                    ToastUtils.showToast(activity, JsonUtils.getString(json, "message", ""));
                                }
                            }
                        }
                    });
                }
            });
        } else {
            loaded = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PayActivity.payRequestCode && resultCode == Activity.RESULT_OK) {
            AppLog.logDebug("Pay RESULT_OK");
        }
    }

    @Override
    public void onClick(View v) {
        if (RapidClickGuard.isRapidClick()) {
            return;
        }
        if (v.getId() == R.id.user_vip_user_info) {
            if (UserManager.getCurrentUser(activity) == null) {
                return;
            }
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_USER_INFO");
            EasyTypeAction.startTypeAction(activity, "", "class", "cn.drabevex.android.user.UserBaseInfoActivity");
        }
        if (v.getId() == R.id.user_vip_adplus_exchange) {
            if (UserManager.getCurrentUser(activity) == null) {
                return;
            }
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_ADPLUS_EXCHANGE");
            // the remaining listener callbacks keep their default behaviour
            adPlusHelper.loadRewardAdOfType(activity, "no_ad", 100.0f, false, template, new AdLoader2.AdListener2() {
                @Override
                public void onAdLoaded(String placementName) {
                    ViewBinder.setVisible(rootView, R.id.user_vip_adplus_exchange, true);
                }

                @Override
                public void onAdFailed(String placementName, int errCode, String errorMessage) {
                    ToastUtils.showToast(activity, errorMessage);
                }

                @Override
                public void onReward(String placementName, String type, float amount) {
                    AdRewardApi.postReward(activity, placementName, type, amount, new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject json) throws Throwable {
                            if (json != null) {
                                if (json.has("message")) {
                                    ToastUtils.showToast(activity, JsonUtils.getString(json, "message", ""));
                                }
                            }
                        }
                    });
                }
            });
        }
        if (v.getId() == R.id.user_vip_feedback_exchange) {
            if (UserManager.getCurrentUser(activity) == null) {
                return;
            }
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_FEEDBACK_EXCHANGE");
            // The args are key=value pairs joined by "&": custom, a tag from R.string.user_type_20
            // and a title from R.string.user_vip_feedback_exchange.
            EasyTypeAction.startTypeActionWithArgs(activity, "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "custom=from_user_vip_activity&tag=" + getString(R.string.user_type_20) + "&title=" + getString(R.string.user_vip_feedback_exchange));
        }
        if (v.getId() == R.id.user_vip_code_exchange) {
            if (UserManager.getCurrentUser(activity) == null) {
                return;
            }
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_CODE_EXCHANGE");
            EasyTypeAction.startTypeActionWithArgs(activity, "", "class", "cn.drabevex.android.user.UserVipCodeUseActivity", "");
        }
        if (v.getId() == R.id.user_vip_order_list) {
            if (UserManager.getCurrentUser(activity) == null) {
                return;
            }
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_ORDER_LIST");
            // The goodsType is appended as payGoodsType; for example, goodsType "2" ends the URL
            // with /user/vipUserOrderList?payGoodsType=2.
            EasyTypeAction.startTypeAction(activity, "", "url", AppStatus.getBaseUrl(activity) + "/user/vipUserOrderList?payGoodsType=" + goodsType);
        }

        if (v.getId() == R.id.user_vip_combo_times_reduce_list) {
            if (UserManager.getCurrentUser(activity) == null) {
                return;
            }
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_COMBO_TIMES_REDUCE_LIST");
            EasyTypeAction.startTypeAction(activity, "", "url", AppStatus.getBaseUrl(activity) + "/user/userComboTimesReduceList?payGoodsType=" + goodsType);
        }

        if (v.getId() == R.id.user_vip_tips) {
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_TIPS");
            EasyTypeAction.startTypeActionWithArgs(activity, "", "url", AppStatus.getBaseUrl(activity) + "/help?id=1005", "");
        }

        if (v.getId() == R.id.user_vip_info_phone) {
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_INFO_PHONE");
            // Dials the localized phone_number through a tel: action; onViewCreated shows this row
            // only when that string is non-empty.
            EasyTypeAction.startTypeAction(activity, "", "action", "tel:" + LocalizedStrings.getLocalizedString(activity, "phone_number"));
        }
        if (v.getId() == R.id.user_vip_info_weixin) {
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_INFO_WEIXIN");
            final String weixinName = LocalizedStrings.getLocalizedString(activity, "weixin_name");
            // Copies weixin_name first. The app is opened only when the copy reports 1 with
            // non-empty content, and the toast tells whether the open succeeded.
            ClipboardUtils.copyText(activity, weixinName, new ClipboardUtils.ClipboardCallback<CharSequence>() {
                @Override
                public void onResult(int iResult, CharSequence content) {
                    if (iResult == 1 && !TextUtils.isEmpty(content)) {
                        if (ShareHelper.openWeixin(activity, weixinName)) {
                            ToastUtils.showToast(activity, R.string.tips_weixin_copyed);
                        } else {
                            ToastUtils.showToast(activity, R.string.social_weixin_not_install);
                        }
                    }
                }
            });
        }
        if (v.getId() == R.id.user_vip_info_weibo) {
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_INFO_WEIBO");
            // A false return is shown as the app not being installed; the same holds for the qq
            // group row.
            if (!ShareHelper.openWeiboProfile(activity, null)) {
                ToastUtils.showToast(activity, R.string.social_weibo_not_install);
            }
        }
        if (v.getId() == R.id.user_vip_info_qq_group) {
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_INFO_QQ_GROUP");
            if (!ShareHelper.openQQGroup(activity, null)) {
                ToastUtils.showToast(activity, R.string.social_qq_not_install);
            }
        }
        if (v.getId() == R.id.user_vip_buy_now) {
            if (UserManager.getCurrentUser(activity) == null) {
                return;
            }
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_VIP_BUY_NOW");
            createOrderAndPay();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.user_vip_info_activity, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner when the screen leaves; onResume starts it again.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        UserApi.tokenLogin(activity).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(@NonNull JsonObject json) throws Throwable {
                finishRefresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // refreshLayout is null until onViewCreated binds it. After that, each resume shows the
        // spinner and starts a token login, so returning from the pay or profile screens refreshes
        // the header.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are read here, so these fields stay null until the view exists; onFirstResume
        // and onClick depend on them.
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

        refreshLayout = ViewBinder.findView(view, R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        // GoodsAdapter gets the root view so it can relabel the buy button, which lies outside its
        // cells.
        goodsAdapter = new GoodsAdapter(this, activity, R.layout.user_vip_recyclerview1_item, view);
        recyclerView1 = ViewBinder.findView(view, R.id.user_vip_recyclerview1);
        // Four goods per row. With nested scrolling off, the grid moves with the outer scrolling
        // container instead of scrolling on its own.
        recyclerView1.setLayoutManager(new GridLayoutManager(activity, 4));
        recyclerView1.setNestedScrollingEnabled(false);
        recyclerView1.setAdapter(goodsAdapter);

        // Renders each entry of the selected goods' content. The theme colours come first, then a
        // title colour from the entry's "color" when it starts with "#", and an icon only for
        // network URLs. Tapping an entry shows its desc as a toast.
        tequanAdapter = new CommonAdapter<JsonObject>(activity, R.layout.user_vip_recyclerview2_item) {
            @Override
            public void convert(ViewHolder holder, final JsonObject item, int i) {
                holder.setTextColor(R.id.user_vip_recyclerview2_item_title, Color.parseColor(viewTextColor));
                holder.setTextColor(R.id.user_vip_recyclerview2_item_desc, Color.parseColor(viewTextSecondColor));

                holder.setText(R.id.user_vip_recyclerview2_item_title, JsonUtils.getString(item, "title", ""));
                holder.setText(R.id.user_vip_recyclerview2_item_desc, JsonUtils.getString(item, "desc", ""));
                String color = JsonUtils.getString(item, "color", "");
                if (!TextUtils.isEmpty(color) && color.startsWith("#")) {
                    // Set after the default colour, so a per-entry colour takes precedence for the
                    // title.
                    holder.setTextColor(R.id.user_vip_recyclerview2_item_title, Color.parseColor(color));
                }
                String iconUrl = JsonUtils.getString(item, "icon", "");
                if (!TextUtils.isEmpty(iconUrl) && URLUtil.isNetworkUrl(iconUrl)) {
                    ImageLoader.with(activity).load(iconUrl).into((ImageView) holder.getView(R.id.user_vip_recyclerview2_item_icon));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastUtils.showToast(activity, JsonUtils.getString(item, "desc", ""));
                    }
                });
            }
        };
        recyclerView2 = ViewBinder.findView(view, R.id.user_vip_recyclerview2);
        recyclerView2.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView2.setNestedScrollingEnabled(false);
        recyclerView2.setAdapter(tequanAdapter);

        ViewBinder.setOnClickListener(view, R.id.user_vip_user_info, this);
        ViewBinder.setOnClickListener(view, R.id.user_vip_code_exchange, this);
        ViewBinder.setOnClickListener(view, R.id.user_vip_order_list, this);
        ViewBinder.setOnClickListener(view, R.id.user_vip_combo_times_reduce_list, this);
        ViewBinder.setOnClickListener(view, R.id.user_vip_tips, this);
        ViewBinder.setOnClickListener(view, R.id.user_vip_buy_now, this);
        // Buy button states come from buttonColor, two copies blended 5% toward black and a fixed
        // grey. For example, #FF0000 blends to 255×0.95 ≈ 242, giving #F20000.
        ViewBinder.setBackground(view, R.id.user_vip_buy_now, DrawableUtils.createStateDrawable(activity, Color.parseColor(buttonColor), ColorUtils.blendARGB(Color.parseColor(buttonColor), Color.BLACK, 0.05f), ColorUtils.blendARGB(Color.parseColor(buttonColor), Color.BLACK, 0.05f), Color.parseColor("#939393"), 0, 0, 0, 0, 0, DimenUtils.dpToPx(activity, 25.0f), DimenUtils.dpToPx(activity, 25.0f), DimenUtils.dpToPx(activity, 25.0f), DimenUtils.dpToPx(activity, 25.0f)));

        ViewBinder.setOnClickListener(view, R.id.user_vip_adplus_exchange, this);
        // Visible unless canExchangeVip is "0". The next check can still hide it, and onAdLoaded
        // in onFirstResume or onClick can show it again.
        ViewBinder.setVisible(view, R.id.user_vip_adplus_exchange, !TextUtils.equals(canExchangeVip, "0"));
        // When DeviceUtils.isHuaweiDevice is true and AdPlusUtils has no reward id for this
        // template under that vendor key, the ad exchange row is hidden.
        if (DeviceUtils.isHuaweiDevice() && TextUtils.isEmpty(AdPlusUtils.getRewardId(activity, template, "huawei"))) {
            ViewBinder.setVisible(view, R.id.user_vip_adplus_exchange, false);
        }
        ViewBinder.setOnClickListener(view, R.id.user_vip_feedback_exchange, this);
        ViewBinder.setVisible(view, R.id.user_vip_feedback_exchange, !TextUtils.equals(canExchangeVip, "0"));
        ViewBinder.setOnClickListener(view, R.id.user_vip_code_exchange, this);
        ViewBinder.setVisible(view, R.id.user_vip_code_exchange, true);

        // Each contact row shows only when its localized string (phone_number, weixin_name,
        // weibo_name, qq_group_number) is non-empty.
        ViewBinder.setVisible(view, R.id.user_vip_info_phone, !TextUtils.isEmpty(LocalizedStrings.getLocalizedString(activity, "phone_number")));
        ViewBinder.setOnClickListener(view, R.id.user_vip_info_phone, this);
        ViewBinder.setVisible(view, R.id.user_vip_info_weixin, !TextUtils.isEmpty(LocalizedStrings.getLocalizedString(activity, "weixin_name")));
        ViewBinder.setOnClickListener(view, R.id.user_vip_info_weixin, this);
        ViewBinder.setVisible(view, R.id.user_vip_info_weibo, !TextUtils.isEmpty(LocalizedStrings.getLocalizedString(activity, "weibo_name")));
        ViewBinder.setOnClickListener(view, R.id.user_vip_info_weibo, this);
        ViewBinder.setVisible(view, R.id.user_vip_info_qq_group, !TextUtils.isEmpty(LocalizedStrings.getLocalizedString(activity, "qq_group_number")));
        ViewBinder.setOnClickListener(view, R.id.user_vip_info_qq_group, this);

        // Applies the inherited theme colours to the cards and labels listed here, with a 5dp
        // value passed for the backgrounds.
        applyViewBackground(true, DimenUtils.dpToPx(activity, 5.0f), R.id.user_vip_user_info, R.id.user_vip_recyclerview1_layout, R.id.user_vip_recyclerview2_layout, R.id.user_vip_adplus_exchange, R.id.user_vip_feedback_exchange, R.id.user_vip_code_exchange, R.id.user_vip_order_list, R.id.user_vip_combo_times_reduce_list, R.id.user_vip_buy_now_layout);
        applyViewTextColor(R.id.user_vip_nick_name, R.id.user_vip_expireat, R.id.user_vip_goods_type_name, R.id.user_vip_adplus_exchange_title, R.id.user_vip_feedback_exchange_title, R.id.user_vip_code_exchange_title, R.id.user_vip_order_list, R.id.user_vip_combo_times_reduce_list);
        applyViewTextSecondColor(R.id.user_vip_adplus_exchange_tips, R.id.user_vip_feedback_exchange_tips, R.id.user_vip_code_exchange_tips);

        // Fills the header from the stored user right away; the refresh started by onResume
        // updates it again after token login.
        updateUserInfo();
    }
}
