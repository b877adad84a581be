/*
 * Account settings screen for the logged-in user: it shows the bound phone and whether a login
 * password is set, and leads to password change, phone binding, logout and account deletion. It
 * closes itself when no current user exists, at creation, on resume and after a refresh. Child
 * screens are started for a result. On return, an OK from the deletion screen logs the user out,
 * and any other result re-validates the token and redraws the account info. Logout clears the
 * stored user and finishes with RESULT_OK.
 */
package cn.drabevex.android.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.umeng.UmengAnalytics;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

@SuppressLint("CheckResult")
public class UserAccountSettingActivity extends EasyActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    TitleBar titleBar;
    RefreshLayout refreshLayout;
    /**
     * Request code for the password screen; onActivityResult does not test for it, so that
     * screen's result just triggers a refresh.
     */
    public static final int REQUEST_CODE_LPWD = 20042;
    TextView lpwdHintView;
    TextView phoneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning before setContentView leaves every view field null, which is why onPause
        // checks refreshLayout.
        UserBase user = UserManager.getCurrentUser(activity);
        if (user == null) {
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }

        setContentView(R.layout.user_account_setting_activity);
        this.titleBar = ViewBinder.findView(self, R.id.titlebar);
        this.refreshLayout = ViewBinder.findView(self, R.id.refresh_layout);
        this.lpwdHintView = ViewBinder.findView(self, R.id.user_account_setting_lpwd);
        this.phoneView = ViewBinder.findView(self, R.id.user_account_setting_phone);

        ViewBinder.setOnClickListener(self, R.id.user_account_setting_lpwd_layout, this);
        ViewBinder.setOnClickListener(self, R.id.user_account_setting_phone_layout, this);
        ViewBinder.setOnClickListener(self, R.id.user_account_setting_logout, this);
        ViewBinder.setOnClickListener(self, R.id.user_account_setting_destroy, this);

        // Pull-to-refresh is off; the spinner is driven only from code.
        refreshLayout.setRefreshEnabled(false);

        titleBar.setTitle(R.string.user_account_setting_title);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));

        // The phone row shows when the localized flag "login_register" is "1" or when no login
        // method is enabled.
        ViewBinder.setVisible(self, R.id.user_account_setting_phone_layout, TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "login_register"), "1") || !UserManager.isAnyLoginEnabled(activity));
        // This runs after the line above, so the "google" channel hides the row whatever that line
        // decided.
        if("google".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity, "UMENG_CHANNEL"))){
            ViewBinder.setVisibility(self, R.id.user_account_setting_phone_layout, View.GONE);
        }
        applyViewBackground(true, DimenUtils.dpToPx(activity, 5.0F), R.id.user_account_setting_lpwd_layout, R.id.user_account_setting_phone_layout, R.id.user_account_setting_logout);
        applyViewTextColor(R.id.user_account_setting_lpwd_title, R.id.user_account_setting_phone_title, R.id.user_account_setting_logout);
        applyViewTextSecondColor(R.id.user_account_setting_lpwd, R.id.user_account_setting_phone);
        refreshAccountInfo();
    }

    /**
     * Rereads the stored user, so it shows whatever tokenLogin just saved; with no user it
     * dismisses any dialog and leaves the screen.
     */
    public void refreshAccountInfo(){
        UserBase user = UserManager.getCurrentUser(activity);
        if(user != null){
            ViewBinder.setText(phoneView, -1, user.getPhone());
            // Only "1" changes the hint; any other value leaves the hint text as it already is.
            if(TextUtils.equals(user.getLpwd(), "1")){
                ViewBinder.setTextResource(lpwdHintView, -1, R.string.user_info_hint_non_empty);
            }
        }else {
            AppCompatBaseDialogFragment.dismissDialog(activity);
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishes if the current user was cleared while the screen was not in front.
        UserBase user = UserManager.getCurrentUser(activity);
        if(user == null){
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(refreshLayout != null){
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK from the deletion screen logs out; a cancelled deletion and the password or
        // phone screens all fall into the refresh branch.
        if(requestCode == UserDestroyActivity.REQUEST_CODE_DESTROY && resultCode == Activity.RESULT_OK){
            this.exitAccount(null);
        }else {
            // onRefresh clears this spinner on both success and error.
            this.refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    public void onLpwdClick(View v){
        UmengAnalytics.onEventWithTag(activity, "USER_ACCOUNT_SETTING_CLICK", "LPWD_EDIT");
        startActivityForResult(new Intent(activity, UserLoginPwdUpdateActivity.class), REQUEST_CODE_LPWD);
    }

    public void onDestoryClick(View v){
        // Uses getUser with false instead of getCurrentUser; with no user the account is exited at
        // once instead of opening the deletion screen.
        UserBase user = UserManager.getUser(activity, false);
        if(user == null){
            exitAccount(null);
            return;
        }
        startActivityForResult(new Intent(activity, UserDestroyActivity.class), UserDestroyActivity.REQUEST_CODE_DESTROY);
    }

    public void onPhoneClick(View v){
        UserBase user = UserManager.getCurrentUser(activity);
        if(user != null){
            // Without a phone the bind screen opens at once; with one, the user must first confirm
            // the change-bind notice.
            if(TextUtils.isEmpty(user.getPhone())){
                UmengAnalytics.onEventWithTag(activity, "USER_ACCOUNT_SETTING_CLICK", "PHONE_BIND");
                // 20055 is not checked in onActivityResult, so returning from binding refreshes
                // the account info.
                startActivityForResult(new Intent(activity, UserPhoneBindActivity.class), 20055);
            }else {
                EasyAlertDialogFragment.newInstance().setTitleId(R.string.dialog_notice).setContentId(R.string.user_account_setting_phone_change_bind_tips).setPositiveTextId(android.R.string.ok, new EasyAlertDialogFragment.DialogClickListener() {
                    @Override
                    public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                        UmengAnalytics.onEventWithTag(activity, "USER_ACCOUNT_SETTING_CLICK", "PHONE_CHANGE_BIND");
                        startActivityForResult(new Intent(activity, UserPhoneBindActivity.class), 20055);
                    }
                }).setNegativeTextId(android.R.string.cancel, null).showDialog(activity);
            }
        }
    }

    public void onLogoutClick(View v){
        UserBase user = UserManager.getUser(activity, false);
        // A missing user skips the confirmation and exits directly.
        if(user == null){
            exitAccount(null);
            return;
        }
        EasyAlertDialogFragment.newInstance().setTitleId(R.string.dialog_notice).setContentId(R.string.user_account_setting_logout_tips).setPositiveTextId(android.R.string.ok, new EasyAlertDialogFragment.DialogClickListener() {
            @Override
            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                // This loading dialog stays until exitAccount calls dismissDialog.
                LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_out_going).showDialog(activity);
                // exitAccount runs from the logout callback after the server call, not straight
                // after the dialog click.
                UserApi.logout(activity, new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Throwable {
                        UmengAnalytics.onEventWithTag(activity, "USER_ACCOUNT_SETTING_CLICK", "USER_EXIT");
                        exitAccount(jsonObject);
                    }
                });
            }
        }).setNegativeTextId(android.R.string.cancel, null).showDialog(activity);
    }

    @Override
    public void onRefresh() {
        // Skips the network call once the activity is finishing, since the callbacks touch its
        // views.
        if(ActivityUtils.isActivityFinished(activity)){
            return;
        }
        // On success the account info is redrawn from the stored user; on error only the spinner
        // stops and the old values stay.
        UserApi.tokenLogin(activity).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(@NonNull JsonObject jsonObject) throws Throwable {
                refreshLayout.setRefreshing(false);
                refreshAccountInfo();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * 退出登陆
     */
    public void exitAccount(JsonObject jsonObject) {
        // Dismisses any open dialog, including the logout loading dialog, before the activity
        // finishes.
        AppCompatBaseDialogFragment.dismissDialog(activity);

        UmengAnalytics.onProfileSignOff(activity);
        UserManager.clearCurrentUser(activity);

        // RESULT_OK lets the screen that started this one know the account was exited.
        this.setResult(Activity.RESULT_OK);
        this.finish();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped, so a double tap cannot open two child screens or
        // dialogs.
        if (RapidClickGuard.isRapidClick()) {
            return;
        }
        // These are separate ifs rather than else-if; the ids differ, so at most one handler runs
        // per click.
        if (v.getId() == R.id.user_account_setting_lpwd_layout) {
            this.onLpwdClick(v);
        }
        if (v.getId() == R.id.user_account_setting_phone_layout) {
            this.onPhoneClick(v);
        }
        if (v.getId() == R.id.user_account_setting_logout) {
            this.onLogoutClick(v);
        }
        if (v.getId() == R.id.user_account_setting_destroy) {
            this.onDestoryClick(v);
        }
    }
}
