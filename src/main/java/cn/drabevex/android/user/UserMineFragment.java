/*
 * Builds the user's "mine" page: avatar, nickname, user-type badge, an optional partner block with
 * an invite code, and a list of entry rows. onViewCreated reads the show flags from the arguments,
 * binds views and click handlers, and decides which rows are visible. updateUserInfo then fills
 * everything from UserManager and DaogouPartnerSettings, and reruns on each visible resume and
 * after every pull-to-refresh. A refresh sends UserApi.tokenLogin, and both the success and
 * failure paths call onRefreshComplete, which stops the spinner and redraws. Taps pass a
 * rapid-click guard and are dispatched by view id to the on*Click handlers, most of which log an
 * analytics event before navigating.
 */
package cn.drabevex.android.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.adplus.AdLoader2;
import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.partner.DaogouPartnerInfoFragment;
import cn.drabevex.dailycoupon.partner.DaogouPartnerSettings;
import cn.drabevex.dailycoupon.ui.goods.GoodsBrowsingHistoryActivity;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.location.AppMarketUtils;
import cn.drabevex.easyandroid.location.ClipboardUtils;
import cn.drabevex.easyandroid.helper.text.NumberCodec;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.ResUtils;
import cn.drabevex.easyandroid.util.umeng.UmengAnalytics;
import cn.drabevex.easyandroid.util.umeng.UmengPushHelper;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Locale;

public class UserMineFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener{

    private LinearLayout userInfoLayout;
    private ImageView avatarView;
    private TextView nickNameText, userTypeText, partnerTypeText, codeContentText, joinPartnerText;
    private LinearLayout codeLayout, partnerInfoLayout;
    private RefreshLayout refreshLayout;

    /**
     * The first three are flags where only "1" enables a feature. canExchangeVip is passed on
     * unchanged inside the VIP screen's argument string.
     */
    protected String showDaogouPartner, showUserVip, showAdLayout, canExchangeVip;

    {
        putArgument("showDaogouPartner", "0");
        putArgument("showUserVip", "1");
        putArgument("showAdLayout", "1");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_mine_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With "" as the fallback, a flag missing from the arguments counts as off, because every
        // check compares against "1".
        showDaogouPartner = ExtrasReader.getStringFromBundle(getArguments(), "showDaogouPartner", "");
        showUserVip = ExtrasReader.getStringFromBundle(getArguments(), "showUserVip", "");
        showAdLayout = ExtrasReader.getStringFromBundle(getArguments(), "showAdLayout", "");
        canExchangeVip = ExtrasReader.getStringFromBundle(getArguments(), "canExchangeVip", LocalizedStrings.getLocalizedString(activity, "user_vip_exchange_enable"));
        // Stored in preferences under user_user_vip on every view creation, overwriting any
        // earlier value.
        PreferenceUtils.putString(activity, "user_user_vip", showUserVip);

        userInfoLayout = ViewBinder.findView(view, R.id.user_mine_user_info);
        avatarView = ViewBinder.findView(view, R.id.user_mine_avatar);
        nickNameText = ViewBinder.findView(view, R.id.user_mine_nick_name);
        userTypeText = ViewBinder.findView(view, R.id.user_mine_user_type);
        partnerTypeText = ViewBinder.findView(view, R.id.user_mine_partner_type);
        codeLayout = ViewBinder.findView(view, R.id.user_mine_code_layout);
        codeContentText = ViewBinder.findView(view, R.id.user_mine_code_content);
        joinPartnerText = ViewBinder.findView(view, R.id.user_mine_join_partner);
        partnerInfoLayout = ViewBinder.findView(view, R.id.user_mine_daogou_partner_info_layout);

        refreshLayout = ViewBinder.findView(view, R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        ViewBinder.setOnClickListener(view, R.id.user_mine_user_info, this);
        ViewBinder.setOnClickListener(view, R.id.user_mine_user_type, this);
        ViewBinder.setOnClickListener(view, R.id.user_mine_partner_type, this);
        ViewBinder.setOnClickListener(view, R.id.user_mine_code_copy, this);
        ViewBinder.setOnClickListener(view, R.id.user_mine_join_partner, this);
        ViewBinder.setOnClickListener(view, R.id.user_mine_vip_get_tip, this);
        ViewBinder.setOnClickListener(view, R.id.user_mine_notification, this);
        ViewBinder.setOnClickListener(view, R.id.user_mine_feedback, this);
        ViewBinder.setOnClickListener(view, R.id.user_mine_haoping, this);
        ViewBinder.setOnClickListener(view, R.id.user_mine_setting, this);

        // Restricted mode hides the partner, VIP and rating rows whatever their flags say. The
        // notification row follows a stored preference, and the feedback row appears only once a
        // push device token exists.
        ViewBinder.setVisible(view, R.id.user_mine_join_partner, !AppStatus.isRestrictedMode(activity) && TextUtils.equals(showDaogouPartner, "1") );
        ViewBinder.setVisible(view, R.id.user_mine_vip_get_tip, !AppStatus.isRestrictedMode(activity) && TextUtils.equals(showUserVip, "1") );
        ViewBinder.setVisible(view, R.id.user_mine_notification, TextUtils.equals(PreferenceUtils.getString(activity, "show_user_mine_notification", ""), "1") );
        ViewBinder.setVisible(view, R.id.user_mine_feedback, !TextUtils.isEmpty(UmengPushHelper.getDeviceToken(activity)) );
        ViewBinder.setVisible(view, R.id.user_mine_haoping, !AppStatus.isRestrictedMode(activity) && TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "setting_haoping_layout_visible"), "1"));

        UserSmallBanner.loadSmallBanner(activity, R.id.user_mine_banner_layout);
        if(TextUtils.equals(showDaogouPartner, "1")) {
            // commitNowAllowingStateLoss adds the partner info fragment synchronously, so it is in
            // place before updateUserInfo toggles its container. It also does not throw if the
            // state was already saved.
            getChildFragmentManager().beginTransaction().replace(R.id.user_mine_daogou_partner_info_layout, new DaogouPartnerInfoFragment()).commitNowAllowingStateLoss();
        }

        applyThemeColor(R.id.user_mine_user_info);
        applyViewBackground(true, DimenUtils.dpToPx(activity, 5f), R.id.user_mine_join_partner, R.id.user_mine_vip_get_tip, R.id.user_mine_notification, R.id.user_mine_feedback, R.id.user_mine_haoping, R.id.user_mine_setting, R.id.user_mine_ad_layout);
        applyViewTextColor(R.id.user_mine_join_partner, R.id.user_mine_vip_get_tip, R.id.user_mine_notification, R.id.user_mine_feedback, R.id.user_mine_haoping, R.id.user_mine_setting);
    }

    @SuppressLint("SetTextI18n")
    public void updateUserInfo() {
        // A null user means signed out. It gets the default avatar, the guest label centred
        // vertically, a hidden badge and a cleared invite code.
        UserBase userInfo = UserManager.getUser(activity, false);
        if(userInfo != null) {
            ImageLoader.with(activity).load(userInfo.getAvatar()).placeholder(R.drawable.avatar_default).circleCrop().into(avatarView);
            userInfoLayout.setGravity(Gravity.NO_GRAVITY);
            ViewBinder.setText(nickNameText, -1, userInfo.getNickName());
            userTypeText.setVisibility(View.VISIBLE);
            userTypeText.setBackgroundResource(UserManager.getUserTypeIcon(activity, userInfo));
            ViewBinder.setTextRes(userTypeText, -1, UserManager.getUserTypeLabel(activity, userInfo));
            // The invite code is the numeric user id run through NumberCodec.encode and
            // upper-cased with Locale.US, so letters don't change with the device locale. The same
            // code is what onCodeCopyClick copies.
            ViewBinder.setText(codeContentText, -1, activity.getString(R.string.daogou_partner_info_code_content) + ":" + NumberCodec.encode(Integer.parseInt(userInfo.getUserId())).toUpperCase(Locale.US));
        } else {
            ImageLoader.with(activity).load("").placeholder(R.drawable.avatar_default).circleCrop().into((avatarView));
            userInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
            ViewBinder.setTextRes(nickNameText, -1, R.string.user_type_0);
            userTypeText.setVisibility(View.GONE);
            userTypeText.setBackgroundResource(R.drawable.user_type_10);
            ViewBinder.setText(userTypeText, -1, "");
            ViewBinder.setText(codeContentText, -1, "");
        }

        // With the partner block enabled, the level picks the layout. At 20 or above, partner
        // info, invite code and partner badge show; at 20 or below, the join row shows, labelled
        // auth at exactly 20 and apply below it. For example, level 21 shows only the partner
        // parts, level 20 shows both, and level 10 shows only the apply row.
        int daogouPartnerType = DaogouPartnerSettings.getPartnerLevel(activity);
        if(TextUtils.equals(showDaogouPartner, "1") && daogouPartnerType >= 20) {
            partnerInfoLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.VISIBLE);
            partnerTypeText.setVisibility(View.VISIBLE);
            // The badge text is looked up by name from the level; for example, level 22 uses
            // daogou_partner_info_user_type_22. A level with no such string falls back to the
            // type_21 text.
            ViewBinder.setTextRes(partnerTypeText, -1, ResUtils.getStringId(activity, "daogou_partner_info_user_type_" + daogouPartnerType, R.string.daogou_partner_info_user_type_21));
        } else {
            partnerInfoLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);
            partnerTypeText.setVisibility(View.GONE);
            ViewBinder.setText(partnerTypeText, -1, "");
        }

        if(TextUtils.equals(showDaogouPartner, "1")&& daogouPartnerType <= 20) {
            joinPartnerText.setVisibility(View.VISIBLE);
            ViewBinder.setTextRes(joinPartnerText, -1, (daogouPartnerType == 20 ? R.string.daogou_partner_info_auth : R.string.daogou_partner_info_apply));
        } else {
            joinPartnerText.setVisibility(View.GONE);
            ViewBinder.setText(joinPartnerText, -1, "");
        }
        // For partners at level 20 or above, the user-type badge that the user block made visible
        // is hidden again when the account type is below 20, leaving the partner badge on its own.
        if (TextUtils.equals(showDaogouPartner, "1") && daogouPartnerType >= 20) {
            if (UserManager.getUserType(userInfo) < 20) {
                userTypeText.setVisibility(View.GONE);
            }
        }
        // The VIP row label changes only for VIP users; everyone else keeps the layout's text.
        if(UserManager.isVip(userInfo)) {
            ViewBinder.setTextRes(rootView, R.id.user_mine_vip_get_tip, R.string.user_vip_title);
        }
    }

    @Override
    public void onFirstResume() {
        super.onFirstResume();
        // The native ad is loaded once, on the first resume, into user_mine_ad_layout. onResume
        // may later hide that container for VIP users.
        if(TextUtils.equals(showAdLayout, "1")) {
            new AdLoader2().loadNativeAdDefault(activity, (ViewGroup) ViewBinder.findView(rootView, R.id.user_mine_ad_layout), null);
        }
    }

    @Override
    public void onRefresh() {
        // When the host activity is finishing, no request is sent and the spinner is left as it
        // is.
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        // onRefreshComplete stops the indicator and redraws when the token login reply arrives
        // or the request fails.
        UserApi.tokenLogin(activity).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(@NonNull JsonObject jsonObject) throws Throwable {
                onRefreshComplete();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                onRefreshComplete();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // refreshLayout is null before onViewCreated, so a result arriving earlier is ignored.
        // Otherwise the spinner is shown by hand and onRefresh is called directly to reload the
        // user.
        if(refreshLayout != null) {
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a page whose user-visible hint is set redraws here. VIP users get the ad container
        // hidden on every resume, even after the first-resume load has filled it.
        if(getUserVisibleHint()) {
            updateUserInfo();
        }

        if(UserManager.isVip(activity)) {
            ViewBinder.setVisible(rootView, R.id.user_mine_ad_layout, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a spinner left running when the user leaves. A later reply still reaches
        // onRefreshComplete, which checks isAdded first.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onClick(View view) {
        // RapidClickGuard.isRapidClick() decides whether this tap is dropped. The ids are tested
        // with separate ifs, but each view id matches at most one branch.
        if(RapidClickGuard.isRapidClick()) {
            return;
        }
        int viewId = view.getId();
        if(viewId == R.id.user_mine_user_info) {
            onUserInfoClick(view);
        }
        if(viewId == R.id.user_mine_user_type) {
            onUserVipClick(view);
        }
        if(viewId == R.id.user_mine_partner_type) {
            onPartnerTypeClick(view);
        }
        if(viewId == R.id.user_mine_code_copy) {
            onCodeCopyClick(view);
        }
        if(viewId == R.id.user_mine_join_partner) {
            onJoinPartnerClick(view);
        }
        if(viewId == R.id.user_mine_vip_get_tip) {
            onGetVipClick(view);
        }
        if(viewId == R.id.user_mine_notification) {
            onNotificationClick(view);
        }
        if(viewId == R.id.user_mine_feedback) {
            onFeedbackClick(view);
        }
        if(viewId == R.id.user_mine_haoping) {
            onHaopingClick(view);
        }
        if(viewId == R.id.user_mine_setting) {
            onSettingClick(view);
        }
    }

    /**
     * Called from both reply paths of tokenLogin. The isAdded check skips the update when the
     * fragment has been detached before the reply came back.
     */
    public void onRefreshComplete() {
        if (!isAdded()) {
            return;
        }
        refreshLayout.setRefreshing(false);
        updateUserInfo();
    }

    public void onUserInfoClick(View view) {
        if(RapidClickGuard.isRapidClick()) {
            return;
        }
        // Signed-out users get no reaction from this row.
        if(UserManager.getCurrentUser(activity) != null) {
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_USER_INFO");
            activity.startActivity(new Intent(activity, UserBaseInfoActivity.class));
        }
    }

    public void onUserVipClick(View view) {
        // This uses the same test as the VIP row visibility, so restricted mode or a showUserVip
        // other than "1" makes the tap do nothing. The VIP screen is opened by class name, with
        // canExchangeVip passed as a key=value argument string.
        if (!AppStatus.isRestrictedMode(activity) && TextUtils.equals(showUserVip, "1")) {
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_USER_VIP");
            EasyTypeAction.startTypeActionWithArgs(activity, "", "class", "cn.drabevex.android.user.UserVipInfoActivity", "canExchangeVip=" + canExchangeVip);
        }
    }

    public void onPartnerTypeClick(View view) {
        if(UserManager.getCurrentUser(activity) != null) {
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_PARTNER_TYPE");
            // The partner page URL is built by EasyHttp.url from a relative path. The join and
            // notification rows instead append their paths to AppStatus.getBaseUrl.
            EasyTypeAction.startTypeAction(activity, activity.getString(R.string.daogou_partner_info_title), "url", EasyHttp.url(activity, "/daogou/partner").toString());
        }
    }

    public void onCodeCopyClick(View view) {
        if(UserManager.getCurrentUser(activity) != null) {
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_CODE_COPY");
            // Copies the same upper-cased code shown in codeContentText. The success toast appears
            // only when the callback reports state 1 with non-empty text.
            ClipboardUtils.copyText(activity, "" + NumberCodec.encode(Integer.parseInt(UserManager.getCurrentUser(activity).getUserId())).toUpperCase(Locale.US), new ClipboardUtils.ClipboardCallback<CharSequence>() {
                @Override
                public void onResult(int state, CharSequence text) {
                    if (state == 1 && !TextUtils.isEmpty(text)) {
                        ToastUtils.showToast(activity, R.string.social_copy_success);
                    }
                }
            });
        }
    }

    public void onJoinPartnerClick(View view) {
        UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_JOIN_PARTNER");
        EasyTypeAction.startTypeAction(activity, activity.getString(R.string.daogou_partner_info_apply), "url", AppStatus.getBaseUrl(activity) + "/daogou/partnerApply");
    }

    public void onGetVipClick(View view) {
        if (!AppStatus.isRestrictedMode(activity) && TextUtils.equals(showUserVip, "1") ) {
            UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_GET_VIP");
            EasyTypeAction.startTypeActionWithArgs(activity, "", "class", "cn.drabevex.android.user.UserVipInfoActivity", "canExchangeVip=" + canExchangeVip);
        }
    }

    public void onBrowsingHistoryClick(View view) {
        UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_BROWSING_HISTORY");
        // Opens the browsing history list directly by class, unlike the rows that go through
        // EasyTypeAction.
        startActivity(new Intent(activity, GoodsBrowsingHistoryActivity.class));
    }

    public void onNotificationClick(View view) {
        UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_NOTIFICATION");
        EasyTypeAction.startTypeAction(activity, "", "url", AppStatus.getBaseUrl(activity) + "/notification/list");
    }

    public void onFeedbackClick(View view) {
        UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_FEEDBACK");
        // The feedback screen is opened by class name, with an argument string marking this page
        // as the source.
        EasyTypeAction.startTypeActionWithArgs(activity, "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "custom=from_user_mine_activity");
    }

    public void onHaopingClick(View view) {
        UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_HAOPING");
        // Opens this app's page in an app market, with nothing else passed.
        AppMarketUtils.openCurrentAppInMarket(activity);
    }

    public void onSettingClick(View view) {
        UmengAnalytics.onEventWithTag(activity, "USER_CENTER_ITEM", "USER_MINE_SETTING");
        // Settings opens the library's EasySettingActivity with an empty argument string.
        EasyTypeAction.startTypeActionWithArgs(activity, "", "class", "cn.drabevex.easyandroid.ui.EasySettingActivity", "");
    }
}
