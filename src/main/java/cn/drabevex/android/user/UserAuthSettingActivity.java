/*
 * Lets the signed-in user link and unlink WeChat, Weibo and QQ accounts through the Umeng share
 * helper and shows which ones the server reports as linked. Each platform row is a clickable
 * layout whose selected state records whether that platform is bound. A click on an unselected row
 * runs the third-party auth flow and then UserAuthApi.addAuth; a click on a selected row asks for
 * confirmation and then calls UserAuthApi.deleteAuth. Both paths end in onRefresh, which fetches
 * the auth list, rewrites the stored tokens and the row states, and so decides what the next click
 * does.
 */
package cn.drabevex.android.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.result.Response2;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.umeng.UmengAnalytics;
import cn.drabevex.easyandroid.util.umeng.UmengShareHelper;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Map;

/**
 * Suppresses the lint warning about ignored return values; the class is its own click listener for
 * the three platform rows and its own refresh listener.
 */
@SuppressLint("CheckResult")
public class UserAuthSettingActivity extends EasyActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Both views are bound in onCreate only after the availability and login checks pass, so they
     * stay null if the activity finishes early.
     */
    TitleBar titleBar;
    RefreshLayout refreshLayout;

    /**
     * Runs the platform's third-party authorization, then sends the returned identifiers and
     * tokens to the server to link them to the current user; platform is one of "WEIXIN", "SINA"
     * or "QQ" as passed by onClick.
     */
    public void bindSocialAuth(final String platform) {
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        // The platform name is recorded as the event tag, so each platform's bind attempts are
        // counted separately.
        UmengAnalytics.onEventWithTag(activity, "SOCIAL_OAUTH", "" + platform);
        UmengShareHelper.getPlatformUserInfo(activity, platform, new UmengShareHelper.AuthCallback() {
            @Override
            public void onStart(String s) {
                ToastUtils.showToast(activity, R.string.tips_login_social_start);
            }

            @Override
            public void onComplete(String s, int i, Map<String, String> map) {
                // A null result map is treated as a failed authorization and nothing is sent to
                // the server.
                if (map != null) {
                    // Prefer "openid", fall back to "uid"
                    String openid = "";
                    if (map.containsKey("openid") && !TextUtils.isEmpty(map.get("openid"))) {
                        openid = map.get("openid");
                    } else if (map.containsKey("uid") && !TextUtils.isEmpty(map.get("uid"))) {
                        openid = map.get("uid");
                    }
                    // Each field stays an empty string when its key is missing or empty; for
                    // example a map holding only uid "abc" gives openid "abc" and empty unionid
                    // and tokens.
                    String unionid = "";
                    if (map.containsKey("unionid") && !TextUtils.isEmpty(map.get("unionid"))) {
                        unionid = map.get("unionid");
                    }
                    String accessToken = "";
                    if (map.containsKey("accessToken") && !TextUtils.isEmpty(map.get("accessToken"))) {
                        accessToken = map.get("accessToken");
                    }
                    String refreshToken = "";
                    if (map.containsKey("refreshToken") && !TextUtils.isEmpty(map.get("refreshToken"))) {
                        refreshToken = map.get("refreshToken");
                    }
                    // Runs when addAuth delivers its response: it closes the loading dialog opened
                    // below, shows the server's message whatever it says, and reloads the list so
                    // the row reflects the new state.
                    Consumer<Response2> loginConsumer = new Consumer<Response2>() {
                        @Override
                        public void accept(@NonNull Response2 response) throws Throwable {
                            if (ActivityUtils.isActivityFinished(activity)) {
                                return;
                            }
                            AppCompatBaseDialogFragment.dismissDialog(activity);
                            ToastUtils.showToast(activity, "" + response.message);
                            onRefresh();
                        }
                    };
                    // The loading dialog is shown before the request starts and is only dismissed
                    // by the consumer above.
                    LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showDialog(activity);
                    UserAuthApi.addAuth(activity, platform, openid, unionid, accessToken, refreshToken, loginConsumer);
                } else {
                    ToastUtils.showToast(activity, R.string.tips_login_social_error);
                }
            }

            @Override
            public void onError(String s, int i, Throwable throwable) {
                // The message is concatenated with an empty string, so a throwable without a
                // message shows the text "null" rather than failing.
                ToastUtils.showToast(activity, "" + throwable.getMessage());
            }

            @Override
            public void onCancel(String s, int i) {
                ToastUtils.showToast(activity, R.string.tips_login_social_cancel);
            }
        });
    }

    /**
     * Asks for confirmation, then asks the server to remove the link for the given platform.
     */
    public void unbindSocialAuth(final String platform) {
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        // The cancel button has no listener, so dismissing the dialog leaves the binding and the
        // screen unchanged.
        EasyAlertDialogFragment.newInstance()
                .setTitleId(R.string.dialog_notice)
                .setContentId(R.string.user_auth_setting_delete_tips)
                .setPositiveTextId(android.R.string.ok, new EasyAlertDialogFragment.DialogClickListener() {
                    @Override
                    public void onButtonClick(final EasyAlertDialogFragment dialog, int position) {
                        // The unbind event is logged only after the user confirms, not when the
                        // dialog opens.
                        UmengAnalytics.onEventWithTag(activity, "SOCIAL_OAUTH_DELETE", "" + platform);
                        // Same handling as the bind consumer: close the loading dialog, show the
                        // server message, then reload the list.
                        Consumer<Response2> logoutConsumer = new Consumer<Response2>() {
                            @Override
                            public void accept(@NonNull Response2 response) throws Throwable {
                                if (ActivityUtils.isActivityFinished(activity)) {
                                    return;
                                }
                                AppCompatBaseDialogFragment.dismissDialog(activity);
                                ToastUtils.showToast(activity, "" + response.message);
                                onRefresh();
                            }
                        };
                        LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showDialog(activity);
                        UserAuthApi.deleteAuth(activity, platform, logoutConsumer);
                    }
                })
                .setNegativeTextId(android.R.string.cancel, null)
                .showDialog(activity);
    }

    /**
     * Without a network connection the list is never requested, so every row keeps its layout
     * defaults until a later refresh.
     */
    @Override
    public void loadData() {
        if (NetworkUtils.isNetworkConnected(activity)) {
            onRefresh();
        }else{
            ToastUtils.showToast(activity, getString(R.string.tips_no_network));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result on to the share helper so that an auth flow that opened another
        // activity can report back to the callback set up in bindSocialAuth.
        UmengShareHelper.handleActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps in quick succession are ignored, which keeps a row from starting two auth
        // flows or two dialogs at once.
        if (RapidClickGuard.isRapidClick()) {
            return;
        }
        // A selected layout means the platform is already bound
        if (v.getId() == R.id.user_auth_setting_weixin_layout) {
            if (v.isSelected()) {
                unbindSocialAuth("WEIXIN");
            } else {
                bindSocialAuth("WEIXIN");
            }
        }
        if (v.getId() == R.id.user_auth_setting_sina_layout) {
            if (v.isSelected()) {
                unbindSocialAuth("SINA");
            } else {
                bindSocialAuth("SINA");
            }
        }
        if (v.getId() == R.id.user_auth_setting_qq_layout) {
            if (v.isSelected()) {
                unbindSocialAuth("QQ");
            } else {
                bindSocialAuth("QQ");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the share helper is unavailable the activity closes before setContentView, so no
        // view is ever bound.
        if (!UmengShareHelper.isUmengAvailable()) {
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        // Only a signed-in user can manage bindings; with no current user the activity closes at
        // once.
        if (UserManager.getCurrentUser(activity) == null) {
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        setContentView(R.layout.user_auth_setting_activity);
        titleBar = ViewBinder.findView(self, R.id.titlebar);
        refreshLayout = ViewBinder.findView(self, R.id.refresh_layout);
        // A row is visible only when its localized flag string equals exactly "1"; any other
        // value, including a missing one, hides it.
        ViewBinder.setVisible(self, R.id.user_auth_setting_weixin_layout, TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "user_auth_setting_weixin_enable"), "1"));
        ViewBinder.setVisible(self, R.id.user_auth_setting_sina_layout, TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "user_auth_setting_weibo_enable"), "1"));
        ViewBinder.setVisible(self, R.id.user_auth_setting_qq_layout, TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "user_auth_setting_qq_enable"), "1"));
        // All three rows use this activity as listener, and onClick tells them apart by view id.
        ViewBinder.setOnClickListener(self, R.id.user_auth_setting_weixin_layout, this);
        ViewBinder.setOnClickListener(self, R.id.user_auth_setting_sina_layout, this);
        ViewBinder.setOnClickListener(self, R.id.user_auth_setting_qq_layout, this);
        // Pull-to-refresh is turned off, so onRefresh runs only from loadData and from the bind
        // and unbind consumers.
        refreshLayout.setRefreshEnabled(false);
        titleBar.setTitle(R.string.user_auth_setting_title);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));
        // Styles the three row layouts with a dimension of 5 dp converted to pixels for this
        // device.
        applyViewBackground(true, DimenUtils.dpToPx(activity, 5.0f),
                R.id.user_auth_setting_weixin_layout, R.id.user_auth_setting_sina_layout, R.id.user_auth_setting_qq_layout);
        applyViewTextColor(R.id.user_auth_setting_weixin_title, R.id.user_auth_setting_sina_title, R.id.user_auth_setting_qq_title);
        applyViewTextSecondColor(R.id.user_auth_setting_weixin, R.id.user_auth_setting_sina, R.id.user_auth_setting_qq);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers the case where onCreate finished early without binding
        // refreshLayout.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Fetches the user's linked accounts and rebuilds the stored tokens and the row states from
     * them.
     */
    @Override
    public void onRefresh() {
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        Consumer<ListResponse<JsonObject>> authListConsumer = new Consumer<ListResponse<JsonObject>>() {
            @Override
            public void accept(@NonNull ListResponse<JsonObject> response) throws Throwable {
                // Reset every platform to unbound before applying the server's list
                PreferenceUtils.putString(activity, "weixin_access_token", "");
                PreferenceUtils.putString(activity, "weixin_refresh_token", "");
                PreferenceUtils.putString(activity, "sina_access_token", "");
                PreferenceUtils.putString(activity, "sina_refresh_token", "");
                PreferenceUtils.putString(activity, "qq_access_token", "");
                PreferenceUtils.putString(activity, "qq_refresh_token", "");
                // Every row is also shown as unbound and deselected, so a platform absent from the
                // list can be bound again on its next click.
                ViewBinder.setTextRes(self, R.id.user_auth_setting_weixin, R.string.user_auth_setting_hint_auth);
                ViewBinder.setTextRes(self, R.id.user_auth_setting_sina, R.string.user_auth_setting_hint_auth);
                ViewBinder.setTextRes(self, R.id.user_auth_setting_qq, R.string.user_auth_setting_hint_auth);
                ViewBinder.setSelected(self, R.id.user_auth_setting_weixin_layout, false);
                ViewBinder.setSelected(self, R.id.user_auth_setting_sina_layout, false);
                ViewBinder.setSelected(self, R.id.user_auth_setting_qq_layout, false);
                // A code of 0 counts as success; any other code closes the activity, leaving the
                // reset state in place.
                if (response.code == 0) {
                    if (response.list != null && response.list.size() > 0) {
                        // Each entry is matched by its openType; unknown types are ignored, and if
                        // one type appears twice the later entry's tokens overwrite the earlier
                        // ones.
                        for (JsonObject json : response.list) {
                            if (TextUtils.equals(JsonUtils.getString(json, "openType", ""), "WEIXIN")) {
                                // Missing token fields are stored as empty strings through the
                                // JsonUtils default.
                                PreferenceUtils.putString(activity, "weixin_access_token", JsonUtils.getString(json, "accessToken", ""));
                                PreferenceUtils.putString(activity, "weixin_refresh_token", JsonUtils.getString(json, "refreshToken", ""));
                                ViewBinder.setTextRes(self, R.id.user_auth_setting_weixin, R.string.user_auth_setting_hint_authed);
                                // Selecting the layout is what makes the next click on this row
                                // unbind instead of bind.
                                ViewBinder.setSelected(self, R.id.user_auth_setting_weixin_layout, true);
                            }
                            if (TextUtils.equals(JsonUtils.getString(json, "openType", ""), "SINA")) {
                                PreferenceUtils.putString(activity, "sina_access_token", JsonUtils.getString(json, "accessToken", ""));
                                PreferenceUtils.putString(activity, "sina_refresh_token", JsonUtils.getString(json, "refreshToken", ""));
                                ViewBinder.setTextRes(self, R.id.user_auth_setting_sina, R.string.user_auth_setting_hint_authed);
                                ViewBinder.setSelected(self, R.id.user_auth_setting_sina_layout, true);
                            }
                            if (TextUtils.equals(JsonUtils.getString(json, "openType", ""), "QQ")) {
                                PreferenceUtils.putString(activity, "qq_access_token", JsonUtils.getString(json, "accessToken", ""));
                                PreferenceUtils.putString(activity, "qq_refresh_token", JsonUtils.getString(json, "refreshToken", ""));
                                ViewBinder.setTextRes(self, R.id.user_auth_setting_qq, R.string.user_auth_setting_hint_authed);
                                ViewBinder.setSelected(self, R.id.user_auth_setting_qq_layout, true);
                            }
                        }
                    }
                } else {
                    finish();
                }
            }
        };
        // The consumer runs only when the request delivers a response; this method does not touch
        // the loading dialog.
        UserAuthApi.getAuthList(activity, authListConsumer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the login again on every resume, so a sign-out that happens while the activity is
        // in the background closes it when the user returns.
        if (UserManager.getCurrentUser(activity) == null) {
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }
}
