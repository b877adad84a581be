/*
 * Runs the sign-in screen, offering account-and-password login, phone sign-up, password reset and
 * several third-party logins, each gated by a policy-agreement toggle. Every path ends in a server
 * reply that goes through UserManager.handleLoginResponse and then handleLoginResult, which saves
 * the session, registers push and finishes with RESULT_OK. SDK sign-ins and sub-screens come back
 * through onActivityResult; the Weixin mini-program flow comes back through onResume, using the
 * weixinLoginState and weixinLoginCode fields. A swapped QQ app id is flagged in preferences and
 * restored on every exit, whether by finishWithTransition or by back.
 */
package cn.drabevex.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.android.push.PushApi;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PolicyAgreementUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.location.NotificationUtils;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.helper.weixin.WeixinUtils;
import cn.drabevex.easyandroid.hms.HuaweiHelper;
import cn.drabevex.easyandroid.push.PushAgentHelper;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.umeng.UmengAnalytics;
import cn.drabevex.easyandroid.util.umeng.UmengPushHelper;
import cn.drabevex.easyandroid.util.umeng.UmengShareHelper;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.gson.JsonObject;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.umeng.socialize.PlatformConfig;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;
import java.util.Map;

import cn.drabevex.adplus.consent.ConsentManager;

/**
 * One instance serves both the platform-picker layout and the plain account layout; the intent
 * extra "accountLogin" chooses between them in onCreate.
 */
public class UserLoginActivity extends EasyActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult, all distinct (20051 to 20057), so onActivityResult
     * can tell the flows apart. REQUEST_CODE_WEIXIN is declared but no branch in onActivityResult
     * tests it.
     */
    private static final int REQUEST_CODE_HUAWEI = 20052;
    public static final int REQUEST_CODE_WEIXIN = 20051;
    public static final int REQUEST_CODE_QQ_WEB = 20053;
    private static final int REQUEST_CODE_GOOGLE = 20054;
    public static final int REQUEST_CODE_SUB_ACTIVITY = 20055;
    public static final int REQUEST_CODE_REGISTER = 20056;
    public static final int REQUEST_CODE_FORGET_PWD = 20057;
    /**
     * Set in onCreate only when HuaweiHelper.isAvailable() is true, which is the same condition
     * that makes the Huawei button visible, so a click on that button finds it set.
     */
    private HuaweiIdAuthService huaweiAuthService;
    /**
     * Holds "1" when this instance was opened for account login, otherwise "0" from the extra's
     * default; onCreate reads it to pick the layout.
     */
    private String accountLoginMode = "";
    private TitleBar titleBar;
    private TextView accountInput;
    private EditText passwordInput;
    /**
     * Its selected state is the user's agreement to the policy. Nearly every login, sign-up and
     * reset branch in onClick refuses to continue while it is unselected.
     */
    private ImageView agreementRadio;

    /**
     * Set to 0 when idle and to 1 after a mini-program login code has been issued; onResume polls
     * the server only while it is 1 and a code is present.
     */
    private int weixinLoginState = 0;
    /**
     * The code the server issued for the pending mini-program login. It is passed to the
     * mini-program page and later posted back to the check endpoint.
     */
    private String weixinLoginCode = "";

    /**
     * Starts an Umeng OAuth user-info request for the given platform, normalises the returned
     * profile map, stores every field in preferences and sends the result to UserApi.socialLogin.
     * The server reply then goes to handleLoginResult on the same path as account login.
     */
    public void loginWithSocial(String platform) {
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        UmengAnalytics.onEventWithTag(activity, "SOCIAL_OAUTH", platform + "");
        UmengShareHelper.getPlatformUserInfo(activity, platform, new UmengShareHelper.AuthCallback() {
            @Override
            public void onStart(String platform) {
                ToastUtils.showToast(activity, R.string.tips_login_social_start);
            }

            @Override
            public void onComplete(String platformName, int action, Map<String, String> data) {
                // A null profile map ends the attempt with an error toast, and nothing is sent to
                // the server.
                if (data != null) {
                    // Sina returns location as one space-separated string, which is split into
                    // province and city only when it has exactly two parts. For example,
                    // "Guangdong Shenzhen" gives province Guangdong and city Shenzhen, while a
                    // one-word or three-word value adds neither key.
                    if (TextUtils.equals(platformName, "SINA") && data.containsKey("location")) {
                        String[] locations = data.get("location").split(" ");
                        if (locations != null && locations.length == 2) {
                            data.put("province", locations[0]);
                            data.put("city", locations[1]);
                        }
                    }
                    // Gender is rewritten to a numeric code: one recognised value becomes "1", the
                    // other becomes "2", and a missing or unrecognised value becomes "0". After
                    // this step the map always has a gender entry.
                    if (data.containsKey("gender") && TextUtils.equals(data.get("gender"), "男")) {
                        data.put("gender", "1");
                    } else if (data.containsKey("gender") && TextUtils.equals(data.get("gender"), "女")) {
                        data.put("gender", "2");
                    } else {
                        data.put("gender", "0");
                    }
                    // Persists each entry, including the normalised gender and the derived
                    // province and city, under "social_<platformName>_<key>"; a Sina name, for
                    // example, goes under "social_SINA_name". The key uses the callback's
                    // platformName, while the server call below uses the platform argument.
                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        PreferenceUtils.putString(activity, "social_" + platformName + "_" + entry.getKey(), entry.getValue());
                    }
                    // Each optional field falls back to an empty string when it is absent or
                    // empty, so socialLogin never receives null from this map.
                    String accessToken = data.containsKey("accessToken") && !TextUtils.isEmpty(data.get("accessToken")) ? data.get("accessToken") : "";
                    String refreshToken = data.containsKey("refreshToken") && !TextUtils.isEmpty(data.get("refreshToken")) ? data.get("refreshToken") : "";
                    String openid;
                    // The account id prefers "openid" and falls back to "uid"; when both are
                    // missing it is an empty string.
                    if (data.containsKey("openid") && !TextUtils.isEmpty(data.get("openid"))) {
                        openid = data.get("openid");
                    } else if (data.containsKey("uid") && !TextUtils.isEmpty(data.get("uid"))) {
                        openid = data.get("uid");
                    } else {
                        openid = "";
                    }
                    String unionid = data.containsKey("unionid") && !TextUtils.isEmpty(data.get("unionid")) ? data.get("unionid") : "";
                    // The server user id prefers the unionid when present and otherwise uses the
                    // openid, so the same rule is applied here and in the Huawei and Google
                    // branches.
                    String userId = !TextUtils.isEmpty(unionid) ? unionid : openid;
                    String userName = data.containsKey("name") && !TextUtils.isEmpty(data.get("name")) ? data.get("name") : "";
                    String avatar = data.containsKey("iconurl") && !TextUtils.isEmpty(data.get("iconurl")) ? data.get("iconurl") : "";
                    String gender = data.containsKey("gender") && !TextUtils.isEmpty(data.get("gender")) ? data.get("gender") : "";
                    String province = data.containsKey("province") && !TextUtils.isEmpty(data.get("province")) ? data.get("province") : "";
                    String city = data.containsKey("city") && !TextUtils.isEmpty(data.get("city")) ? data.get("city") : "";
                    // A loading dialog is shown before the request; handleLoginResult dismisses it
                    // when the reply arrives.
                    LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showDialog(activity);
                    UserApi.socialLogin(activity, accessToken, refreshToken, openid, unionid, userId, platform, userName, avatar, gender, province, city, new Consumer<JsonObject>() {
                        @Override
                        public void accept(@NonNull JsonObject jsonObject) throws Throwable {
                            // The original platform string is passed as the login type, and that
                            // type is what handleLoginResult later reports to analytics.
                            handleLoginResult(UserManager.handleLoginResponse(activity, jsonObject, platform, true));
                        }
                    });
                } else {
                    ToastUtils.showToast(activity, R.string.tips_login_social_error);
                }
            }

            @Override
            public void onCancel(String platform, int action) {
                ToastUtils.showToast(activity, R.string.tips_login_social_cancel);
            }

            @Override
            public void onError(String platform, int action, Throwable t) {
                // Appending "" makes the toast argument a String even when the throwable's message
                // is null.
                ToastUtils.showToast(activity, t.getMessage() + "");
            }
        });
    }

    /**
     * Shared end point of every login path. It dismisses the loading dialog and always toasts the
     * server message, but it saves the account, registers push and closes the screen only when
     * result.code is 0. Any other code leaves the screen open for another attempt.
     */
    public void handleLoginResult(UserApi.LoginResult result) {
        // The reply can arrive after the activity has finished, and in that case it is ignored.
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        AppCompatBaseDialogFragment.dismissDialog(activity);
        ToastUtils.showToast(activity, result.message + "");
        if (result.code == 0) {
            // Only a successful password login records the typed account into the saved id list,
            // which later feeds the account picker and the prefill in onCreate.
            if (TextUtils.equals(result.type, "ACCOUNT") && !TextUtils.isEmpty(accountInput.getText())) {
                UserManager.saveInputIdList(activity, accountInput.getText().toString());
            }
            UmengAnalytics.onProfileSignInWithProvider(activity, result.type + "", result.user.getUserId());
            // Push registration and the "brand" topic subscription run after every successful
            // sign-in, whether or not initLoginSdks registered push earlier.
            UmengPushHelper.registerPush(this.getApplicationContext(), null);
            PushApi.subscribeTopic(getApplicationContext(), "brand", null);
            // RESULT_OK is set before finishing, so the caller, or the original caller when
            // FLAG_ACTIVITY_FORWARD_RESULT is used, receives success.
            setResult(RESULT_OK);
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }

    /**
     * Initialises consent, analytics and social SDK configuration. onClick calls it only after the
     * agreement check passes, so none of these SDKs start before the user agrees.
     */
    public void initLoginSdks() {
        PolicyAgreementUtils.setPolicyAgreementAllowVercode(activity, 1);
        ConsentManager.requestConsentInfo(activity, null);
        UmengAnalytics.init(activity.getApplicationContext());
        UmengShareHelper.initSocialConfig(activity.getApplicationContext());
        // The extra push registrations and notification channels are created only when the
        // localized flag "register_push_agent" is "1". The two channels are keyed by the package
        // name and by the package name plus ".update".
        if (TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "register_push_agent"), "1")) {
            UmengPushHelper.registerPush(activity.getApplicationContext(), null);
            PushAgentHelper.register(activity.getApplicationContext());
            cn.drabevex.easyandroid.oppopush.OppoPushHelper.registerPush(activity.getApplicationContext());
            NotificationUtils.createNotificationChannel(activity.getApplicationContext(), activity.getPackageName(), activity.getString(R.string.notification_channel_default));
            NotificationUtils.createNotificationChannel(activity.getApplicationContext(), activity.getPackageName() + ".update", activity.getString(R.string.notification_channel_update));
        }
    }

    /**
     * Every close that goes through here first restores the default QQ app id and secret if the QQ
     * button swapped in the web ones (flag "1"), so later QQ use elsewhere sees the default
     * config. The flag is reset to "0" whether or not Umeng is available.
     */
    @Override
    public void finishWithTransition(int enterAnim, int exitAnim) {
        // Restore the default QQ app id if the web login one was swapped in
        if (TextUtils.equals(PreferenceUtils.getString(activity, "sp_social_qq_appid_changed", "0"), "1")) {
            PreferenceUtils.putString(activity, "sp_social_qq_appid_changed", "0");
            if (UmengShareHelper.isUmengAvailable()) {
                PlatformConfig.setQQZone(LocalizedStrings.getLocalizedString(activity, "social_qq_appid"), LocalizedStrings.getDecryptedString(activity, "social_qq_appsecret"));
            }
        }
        super.finishWithTransition(enterAnim, exitAnim);
    }

    /**
     * Sorts results by request code. The sub-screen flows (QQ web, sub-activity, register, forget
     * password) return early on RESULT_OK or RESULT_CANCELED. Huawei, Google and any other codes
     * continue to the Umeng handler at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Huawei ID sign-in result: on success, its tokens and profile go to socialLogin as
        // "HUAWEI"; on failure, the task's exception message is toasted.
        if (requestCode == REQUEST_CODE_HUAWEI) {
            AppCompatBaseDialogFragment.dismissDialog(activity);
            Task<AuthHuaweiId> authTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            if (authTask.isSuccessful()) {
                AuthHuaweiId authHuaweiId = authTask.getResult();
                String accessToken = authHuaweiId.getAccessToken();
                String openid = authHuaweiId.getOpenId();
                String unionid = authHuaweiId.getUnionId();
                // Same id rule as the social flow: the unionid is used when non-empty, otherwise
                // the openid.
                String userId = !TextUtils.isEmpty(unionid) ? unionid : openid;
                String userName = authHuaweiId.getDisplayName();
                String avatar = authHuaweiId.getAvatarUriString();
                LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showDialog(activity);
                // Huawei supplies no refresh token, gender or location, so these are sent as empty
                // strings.
                UserApi.socialLogin(activity, accessToken, "", openid, unionid, userId, "HUAWEI", userName, avatar, "", "", "", new Consumer<JsonObject>() {
                    @Override
                    public void accept(@NonNull JsonObject jsonObject) throws Throwable {
                        handleLoginResult(UserManager.handleLoginResponse(activity, jsonObject, "HUAWEI", true));
                    }
                });
            } else {
                ToastUtils.showToast(activity, authTask.getException().getMessage());
            }
        }
        // A cancelled sub-screen clears any current user. An OK result means the sub-screen
        // already established a session, so onRefresh confirms it with a token login and lets
        // handleLoginResult finish the screen.
        if (requestCode == REQUEST_CODE_QQ_WEB) {
            if (resultCode == RESULT_CANCELED) {
                UserManager.clearCurrentUser(activity);
                return;
            } else if (resultCode == RESULT_OK) {
                LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showDialog(activity);
                onRefresh();
                return;
            }
        }
        // Google Sign-In result. The ID token is sent in the accessToken slot, and the account id
        // fills both openid and unionid, so userId is that id whenever it is non-empty.
        if (requestCode == REQUEST_CODE_GOOGLE) {
            AppCompatBaseDialogFragment.dismissDialog(activity);
            try {
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                if (account != null) {
                    String accessToken = account.getIdToken();
                    String openid = account.getId();
                    String unionid = account.getId();
                    String userId = !TextUtils.isEmpty(unionid) ? unionid : openid;
                    String userName = account.getDisplayName();
                    // A missing profile photo becomes an empty avatar string.
                    String avatar = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
                    LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showDialog(activity);
                    UserApi.socialLogin(activity, accessToken, "", openid, unionid, userId, "GOOGLE", userName, avatar, "", "", "", new Consumer<JsonObject>() {
                        @Override
                        public void accept(@NonNull JsonObject jsonObject) throws Throwable {
                            handleLoginResult(UserManager.handleLoginResponse(activity, jsonObject, "GOOGLE", true));
                        }
                    });
                } else {
                    ToastUtils.showToast(activity, R.string.tips_login_fail);
                }
            } catch (ApiException e) {
                AppLog.logError(e, e.getMessage());
            }
        }
        // Same handling as the QQ web branch: cancel clears the user, OK runs a token login.
        if (requestCode == REQUEST_CODE_SUB_ACTIVITY) {
            if (resultCode == RESULT_CANCELED) {
                UserManager.clearCurrentUser(activity);
                return;
            } else if (resultCode == RESULT_OK) {
                LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showDialog(activity);
                onRefresh();
                return;
            }
        }
        // Result from the phone sign-up screen, handled the same way as the other sub-screens.
        if (requestCode == REQUEST_CODE_REGISTER) {
            if (resultCode == RESULT_CANCELED) {
                UserManager.clearCurrentUser(activity);
                return;
            } else if (resultCode == RESULT_OK) {
                LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showDialog(activity);
                onRefresh();
                return;
            }
        }
        // Result from the password-reset screen, handled the same way as the other sub-screens.
        if (requestCode == REQUEST_CODE_FORGET_PWD) {
            if (resultCode == RESULT_CANCELED) {
                UserManager.clearCurrentUser(activity);
                return;
            } else if (resultCode == RESULT_OK) {
                LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showDialog(activity);
                onRefresh();
                return;
            }
        }
        // Reached by Huawei, Google, unmatched codes and sub-screen results other than OK or
        // CANCELED, and lets the social SDK complete its own OAuth callbacks.
        UmengShareHelper.handleActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Back restores the QQ config the same way finishWithTransition does, because this path does
     * not go through that method, and it reports RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        AppCompatBaseDialogFragment.dismissDialog(activity);
        if (TextUtils.equals(PreferenceUtils.getString(activity, "sp_social_qq_appid_changed", "0"), "1")) {
            PreferenceUtils.putString(activity, "sp_social_qq_appid_changed", "0");
            if (UmengShareHelper.isUmengAvailable()) {
                PlatformConfig.setQQZone(LocalizedStrings.getLocalizedString(activity, "social_qq_appid"), LocalizedStrings.getDecryptedString(activity, "social_qq_appsecret"));
            }
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Single dispatcher for all buttons bound in onCreate. Each login branch usually logs an
     * analytics event, checks Umeng availability where it needs it, checks the agreement toggle,
     * calls initLoginSdks and then starts its flow.
     */
    @Override
    public void onClick(View v) {
        // Drops clicks that RapidClickGuard reports as too close together, so a double tap cannot
        // start two logins.
        if (RapidClickGuard.isRapidClick()) {
            return;
        }
        if (v.getId() == R.id.login_show_lpwd) {
            UmengAnalytics.onEventWithTag(activity, "LOGIN_CLICK", "SHOW_PWD_CLICK");
            // The view tag under login_input_lpwd stores the visibility state: null or "0" means
            // hidden and "1" means shown. Plain TYPE_CLASS_TEXT shows the characters, and adding
            // TYPE_TEXT_VARIATION_PASSWORD masks them again.
            if (passwordInput.getTag(R.id.login_input_lpwd) == null || passwordInput.getTag(R.id.login_input_lpwd).toString().equals("0")) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                // Moves the cursor back to the end of the text after the input type changes.
                passwordInput.setSelection(passwordInput.getText().length());
                passwordInput.setTag(R.id.login_input_lpwd, "1");
                ViewBinder.setSelected(self, R.id.login_show_lpwd, true);
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.setSelection(passwordInput.getText().length());
                passwordInput.setTag(R.id.login_input_lpwd, "0");
                ViewBinder.setSelected(self, R.id.login_show_lpwd, false);
            }
        } else if (v.getId() == R.id.login_show_account) {
            UmengAnalytics.onEventWithTag(activity, "LOGIN_CLICK", "SHOW_ACCOUNT_CLICK");
            // Nothing is shown when no account ids were saved. Otherwise a list dialog fills the
            // account field with the chosen id, using which as the index into the same array.
            String[] accounts = UserManager.getInputIdArray(activity);
            if (accounts == null || accounts.length < 1) {
                return;
            }
            EasyAlertDialogFragment.newInstance().setTitleId(R.string.tips_login_dialog_show_account).setItemArray(accounts, new EasyAlertDialogFragment.DialogClickListener() {
                @Override
                public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                    accountInput.setText(accounts[which]);
                }
            }).showDialog(activity);
        } else if (v.getId() == R.id.user_login_btn) {
            UmengAnalytics.onEventWithTag(activity, "LOGIN_CLICK", "LOGIN_ACCOUNT_CLICK");
            // Validation runs in a fixed order: agreement, then non-empty account, then non-empty
            // password, then password length. Each failure shows a notice and returns, and most of
            // them refocus the field at fault.
            if (!agreementRadio.isSelected()) {
                EasyAlertDialogFragment.newInstance().setTitleId(R.string.dialog_notice).setContentId(R.string.user_login_policy_agreement_tips_error)
                        .setPositiveTextId(R.string.dialog_know, new EasyAlertDialogFragment.DialogClickListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {

                            }
                        }).showDialog(activity);
                return;
            }
            String userId = accountInput.getText().toString();
            String lpwd = passwordInput.getText().toString();
            if (TextUtils.isEmpty(userId)) {
                EasyAlertDialogFragment.newInstance().setTitleId(R.string.dialog_notice).setContentId(R.string.user_login_input_account_hint)
                        .setPositiveTextId(R.string.dialog_know, new EasyAlertDialogFragment.DialogClickListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                                accountInput.requestFocus();
                            }
                        }).showDialog(activity);
                return;
            } else if (TextUtils.isEmpty(lpwd)) {
                EasyAlertDialogFragment.newInstance().setTitleId(R.string.dialog_notice).setContentId(R.string.user_login_input_lpwd_hint)
                        .setPositiveTextId(R.string.dialog_know, new EasyAlertDialogFragment.DialogClickListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                                passwordInput.requestFocus();
                            }
                        }).showDialog(activity);
                return;
            } else if (lpwd.length() < 8) {
                EasyAlertDialogFragment.newInstance().setTitleId(R.string.dialog_notice).setContentId(R.string.user_login_input_lpwd_length_error)
                        .setPositiveTextId(R.string.dialog_know, new EasyAlertDialogFragment.DialogClickListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                                passwordInput.requestFocus();
                            }
                        }).showDialog(activity);
                return;
            }
            // SDKs are initialised before the request so that handleLoginResult's analytics and
            // push calls act on initialised SDKs.
            initLoginSdks();
            LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showDialog(activity);
            UserApi.login(activity, userId, lpwd, new Consumer<JsonObject>() {
                @Override
                public void accept(@NonNull JsonObject jsonObject) throws Throwable {
                    handleLoginResult(UserManager.handleLoginResponse(activity, jsonObject, "ACCOUNT", true));
                }
            });
        } else if (v.getId() == R.id.login_platform_huawei) {
            UmengAnalytics.onEventWithTag(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_HUAWEI");
            if (!agreementRadio.isSelected()) {
                EasyAlertDialogFragment.newInstance().setTitleId(R.string.dialog_notice).setContentId(R.string.user_login_policy_agreement_tips_error)
                        .setPositiveTextId(R.string.dialog_know, new EasyAlertDialogFragment.DialogClickListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {

                            }
                        }).showDialog(activity);
                return;
            }
            initLoginSdks();
            ToastUtils.showToast(activity, R.string.tips_login_social_start);
            // Hands control to Huawei ID; the result returns through onActivityResult under
            // REQUEST_CODE_HUAWEI.
            startActivityForResult(huaweiAuthService.getSignInIntent(), REQUEST_CODE_HUAWEI);
        } else if (v.getId() == R.id.login_platform_weixin) {
            // Without Umeng this button does nothing at all, not even the agreement notice.
            if (!UmengShareHelper.isUmengAvailable()) {
                return;
            }
            if (!agreementRadio.isSelected()) {
                EasyAlertDialogFragment.newInstance().setTitleId(R.string.dialog_notice).setContentId(R.string.user_login_policy_agreement_tips_error)
                        .setPositiveTextId(R.string.dialog_know, new EasyAlertDialogFragment.DialogClickListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {

                            }
                        }).showDialog(activity);
                return;
            }
            // The mini-program route is used only outside restricted mode and only when
            // UserManager allows it; otherwise the branch falls back to the Umeng Weixin OAuth, if
            // that is enabled.
            if (!AppStatus.isRestrictedMode(activity) && UserManager.canLoginWeixinMiniApp(activity)) {
                UmengAnalytics.onEventWithTag(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_WEIXIN_MINIAPP");
                initLoginSdks();
                // Asks the server for a one-time login code with a signed, timestamped,
                // nonce-carrying, encrypted POST and no caching, observing the reply on the main
                // thread.
                EasyHttp.post(activity)
                        .url(activity.getString(R.string.api_user_wx_app_login_qrcode_get))
                        .cacheTime(0)
                        .sign(true)
                        .timestamp(true)
                        .nonce(true)
                        .encrypt(true)
                        .observeToJson()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<JsonObject>() {
                            @Override
                            public void accept(JsonObject response) throws Throwable {
                                if (response != null) {
                                    // A missing "code" reads as -1, which is treated as failure
                                    // and toasts the server message; a null response is ignored.
                                    int code = JsonUtils.getInt(response, "code", -1);
                                    if (code == 0) {
                                        // Marking the state before launching Weixin means the
                                        // onResume that follows the return to this screen will
                                        // poll the check endpoint with this code.
                                        weixinLoginState = 1;
                                        JsonObject data = JsonUtils.getJsonObject(response, "data");
                                        weixinLoginCode = JsonUtils.getString(data, "code", "");
                                        // The code is passed to the mini-program as a query
                                        // parameter on its index page, alongside wxAppLogin=1.
                                        WeixinUtils.launchWeixinWeb(activity, "pages/index/index?wxAppLogin=1&code=" + weixinLoginCode);
                                    } else {
                                        ToastUtils.showToast(activity, JsonUtils.getString(response, "message", ""));
                                    }
                                }
                            }
                        });
            } else {
                if (UserManager.isWeixinLoginEnabled(activity)) {
                    UmengAnalytics.onEventWithTag(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_WEIXIN");
                    initLoginSdks();
                    loginWithSocial("WEIXIN");
                }
            }
        } else if (v.getId() == R.id.login_platform_qq) {
            if (!UmengShareHelper.isUmengAvailable()) {
                return;
            }
            if (!agreementRadio.isSelected()) {
                EasyAlertDialogFragment.newInstance().setTitleId(R.string.dialog_notice).setContentId(R.string.user_login_policy_agreement_tips_error)
                        .setPositiveTextId(R.string.dialog_know, new EasyAlertDialogFragment.DialogClickListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {

                            }
                        }).showDialog(activity);
                return;
            }
            // QQ has three routes: web login through the SDK with swapped credentials, web login
            // through an in-app page when no web app id is configured, and native SDK login. Web
            // login takes priority when it is enabled.
            if (UserManager.isQqWebLoginEnabled(activity)) {
                UmengAnalytics.onEventWithTag(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_QQ_WEB");
                UmengAnalytics.onEventWithTag(activity, "SOCIAL_OAUTH", "QQ_WEB");
                if (!TextUtils.isEmpty(LocalizedStrings.getLocalizedString(activity, "social_qq_web_appid"))) {
                    // The flag is written before the config is swapped, so that
                    // finishWithTransition and onBackPressed restore the default QQ credentials on
                    // exit.
                    PreferenceUtils.putString(activity, "sp_social_qq_appid_changed", "1");
                    if (UmengShareHelper.isUmengAvailable()) {
                        PlatformConfig.setQQZone(LocalizedStrings.getLocalizedString(activity, "social_qq_web_appid"), LocalizedStrings.getDecryptedString(activity, "social_qq_web_appsecret"));
                        initLoginSdks();
                        loginWithSocial("QQ");
                    }
                } else {
                    // Opens the QQ login web page for a result; its RESULT_OK or RESULT_CANCELED
                    // is handled under REQUEST_CODE_QQ_WEB.
                    initLoginSdks();
                    EasyTypeAction.startTypeActionForResult(activity, "", "url", EasyHttp.url(activity, LocalizedStrings.getLocalizedString(activity, "url_login_qq_web")).toString(), "", REQUEST_CODE_QQ_WEB);
                }
            } else if (UserManager.isQqLoginEnabled(activity)) {
                UmengAnalytics.onEventWithTag(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_QQ");
                initLoginSdks();
                loginWithSocial("QQ");
            }
        } else if (v.getId() == R.id.login_platform_sina) {
            UmengAnalytics.onEventWithTag(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_SINA");
            if (!UmengShareHelper.isUmengAvailable()) {
                return;
            }
            if (!agreementRadio.isSelected()) {
                EasyAlertDialogFragment.newInstance().setTitleId(R.string.dialog_notice).setContentId(R.string.user_login_policy_agreement_tips_error)
                        .setPositiveTextId(R.string.dialog_know, new EasyAlertDialogFragment.DialogClickListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {

                            }
                        }).showDialog(activity);
                return;
            }
            initLoginSdks();
            loginWithSocial("SINA");
        } else if (v.getId() == R.id.login_platform_google) {
            UmengAnalytics.onEventWithTag(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_GOOGLE");
            if (!agreementRadio.isSelected()) {
                EasyAlertDialogFragment.newInstance().setTitleId(R.string.dialog_notice).setContentId(R.string.user_login_policy_agreement_tips_error)
                        .setPositiveTextId(R.string.dialog_know, new EasyAlertDialogFragment.DialogClickListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {

                            }
                        }).showDialog(activity);
                return;
            }
            initLoginSdks();
            ToastUtils.showToast(activity, R.string.tips_login_social_start);
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            GoogleSignInClient client = GoogleSignIn.getClient(activity, gso);
            // An existing Google session is signed out first, and the sign-in intent is started
            // only in the sign-out completion callback, so sign-in starts from a signed-out state.
            if (GoogleSignIn.getLastSignedInAccount(activity) != null) {
                client.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                        Intent intent = client.getSignInIntent();
                        startActivityForResult(intent, REQUEST_CODE_GOOGLE);
                    }
                });
            } else {
                Intent intent = client.getSignInIntent();
                startActivityForResult(intent, REQUEST_CODE_GOOGLE);
            }
        } else if (v.getId() == R.id.login_platform_facebook) {
            UmengAnalytics.onEventWithTag(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_FACEBOOK");
            if (!UmengShareHelper.isUmengAvailable()) {
                return;
            }
            if (!agreementRadio.isSelected()) {
                EasyAlertDialogFragment.newInstance().setTitleId(R.string.dialog_notice).setContentId(R.string.user_login_policy_agreement_tips_error)
                        .setPositiveTextId(R.string.dialog_know, new EasyAlertDialogFragment.DialogClickListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {

                            }
                        }).showDialog(activity);
                return;
            }
            initLoginSdks();
            loginWithSocial("FACEBOOK");
        } else if (v.getId() == R.id.login_platform_twitter) {
            UmengAnalytics.onEventWithTag(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_TWITTER");
            if (!UmengShareHelper.isUmengAvailable()) {
                return;
            }
            if (!agreementRadio.isSelected()) {
                EasyAlertDialogFragment.newInstance().setTitleId(R.string.dialog_notice).setContentId(R.string.user_login_policy_agreement_tips_error)
                        .setPositiveTextId(R.string.dialog_know, new EasyAlertDialogFragment.DialogClickListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {

                            }
                        }).showDialog(activity);
                return;
            }
            initLoginSdks();
            loginWithSocial("TWITTER");
        } else if (v.getId() == R.id.login_platform_account) {
            UmengAnalytics.onEventWithTag(activity, "LOGIN_CLICK", "LOGIN_PLATFORM_ACCOUNT");
            // Opens a fresh instance in account mode and closes this one.
            // FLAG_ACTIVITY_FORWARD_RESULT passes that instance's result straight back to whoever
            // started this screen.
            startActivity(new Intent(activity, UserLoginActivity.class).putExtra("accountLogin", "1").addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
            finishWithTransition(R.anim.easy_hold, R.anim.easy_hold);
        } else if (v.getId() == R.id.login_register) {
            UmengAnalytics.onEventWithTag(activity, "LOGIN_CLICK", "PHONE_REGISTER_CLICK");
            if (!agreementRadio.isSelected()) {
                EasyAlertDialogFragment.newInstance().setTitleId(R.string.dialog_notice).setContentId(R.string.user_login_policy_agreement_tips_error)
                        .setPositiveTextId(R.string.dialog_know, new EasyAlertDialogFragment.DialogClickListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {

                            }
                        }).showDialog(activity);
                return;
            }
            initLoginSdks();
            // Sign-up and password reset return through onActivityResult, where RESULT_OK triggers
            // a token login.
            startActivityForResult(new Intent(activity, UserPhoneSignUpActivity.class), REQUEST_CODE_REGISTER);
        } else if (v.getId() == R.id.login_forget) {
            UmengAnalytics.onEventWithTag(activity, "LOGIN_CLICK", "PHONE_FORGET_CLICK");
            if (!agreementRadio.isSelected()) {
                EasyAlertDialogFragment.newInstance().setTitleId(R.string.dialog_notice).setContentId(R.string.user_login_policy_agreement_tips_error)
                        .setPositiveTextId(R.string.dialog_know, new EasyAlertDialogFragment.DialogClickListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {

                            }
                        }).showDialog(activity);
                return;
            }
            initLoginSdks();
            startActivityForResult(new Intent(activity, UserLoginPwdResetActivity.class), REQUEST_CODE_FORGET_PWD);
        } else if (v.getId() == R.id.user_login_policy_agreement_layout) {
            UmengAnalytics.onEventWithTag(activity, "LOGIN_CLICK", "SERVICE_POLICY_AGREEMENT_RADIO_CLICK");
            // Toggles the agreement flag that every gated branch reads.
            agreementRadio.setSelected(!agreementRadio.isSelected());
        } else if (v.getId() == R.id.login_agreement) {
            UmengAnalytics.onEventWithTag(activity, "LOGIN_CLICK", "SERVICE_AGREEMENT_CLICK");
            // Opens the agreement or policy URL in an in-app page titled from resources, passing
            // the package name as an argument.
            EasyTypeAction.startTypeActionWithArgs(activity, getString(R.string.about_agreement), "url", EasyHttp.url(activity, LocalizedStrings.getLocalizedString(activity, "url_agreement")).toString(), "pkgname=" + activity.getPackageName());
        } else if (v.getId() == R.id.login_policy) {
            UmengAnalytics.onEventWithTag(activity, "LOGIN_CLICK", "SERVICE_POLICY_CLICK");
            EasyTypeAction.startTypeActionWithArgs(activity, getString(R.string.about_policy), "url", EasyHttp.url(activity, LocalizedStrings.getLocalizedString(activity, "url_policy")).toString(), "pkgname=" + activity.getPackageName());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mode defaults to "0" when the extra is missing.
        accountLoginMode = ExtrasReader.getStringFromIntent(getIntent(), "accountLogin", "0");
        // Account mode always uses the plain layout. Otherwise, the second layout is chosen when
        // Weixin or Google login is enabled, and the plain layout in all other cases.
        if (TextUtils.equals(accountLoginMode, "1")) {
            setContentView(R.layout.user_login_activity);
        } else {
            if (UserManager.isWeixinLoginEnabled(activity)) {
                setContentView(R.layout.user_login_activity2);
            } else if (UserManager.isGoogleLoginEnabled(activity)) {
                setContentView(R.layout.user_login_activity2);
            } else {
                setContentView(R.layout.user_login_activity);
            }
        }
        // An optional "tips" extra is shown once as a toast on entry.
        if (!TextUtils.isEmpty(ExtrasReader.getStringFromIntent(getIntent(), "tips", ""))) {
            ToastUtils.showToast(activity, ExtrasReader.getStringFromIntent(getIntent(), "tips", ""));
        }

        titleBar = ViewBinder.findView(self, R.id.titlebar);
        accountInput = ViewBinder.findView(self, R.id.login_input_account);
        passwordInput = ViewBinder.findView(self, R.id.login_input_lpwd);
        agreementRadio = ViewBinder.findView(self, R.id.user_login_policy_agreement_radio);

        ViewBinder.setOnClickListener(self, R.id.login_show_lpwd, this);
        ViewBinder.setOnClickListener(self, R.id.login_show_account, this);

        ViewBinder.setOnClickListener(self, R.id.user_login_btn, this);
        ViewBinder.setOnClickListener(self, R.id.login_platform_huawei, this);
        ViewBinder.setOnClickListener(self, R.id.login_platform_weixin, this);
        ViewBinder.setOnClickListener(self, R.id.login_platform_qq, this);
        ViewBinder.setOnClickListener(self, R.id.login_platform_sina, this);
        ViewBinder.setOnClickListener(self, R.id.login_platform_google, this);
        ViewBinder.setOnClickListener(self, R.id.login_platform_facebook, this);
        ViewBinder.setOnClickListener(self, R.id.login_platform_twitter, this);
        ViewBinder.setOnClickListener(self, R.id.login_platform_account, this);
        ViewBinder.setOnClickListener(self, R.id.login_register, this);
        ViewBinder.setOnClickListener(self, R.id.login_forget, this);

        ViewBinder.setOnClickListener(self, R.id.user_login_policy_agreement_layout, this);
        ViewBinder.setOnClickListener(self, R.id.login_agreement, this);
        ViewBinder.setOnClickListener(self, R.id.login_policy, this);

        // The account-picker button is shown only when at least one saved id exists.
        String[] accounts = UserManager.getInputIdArray(activity);
        if (accounts != null && accounts.length > 0) {
            ViewBinder.setVisible(self, R.id.login_show_account, true);
        }

        // The third-party section heading is shown when any listed platform is enabled; Huawei and
        // Google are not part of this check.
        ViewBinder.setVisible(self, R.id.login_platform_title_layout, (UserManager.canLoginWeixinMiniApp(activity) || UserManager.isWeixinLoginEnabled(activity)) || UserManager.isQqWebLoginEnabled(activity)
                || UserManager.isQqLoginEnabled(activity) || UserManager.isSinaLoginEnabled(activity)
                || UserManager.isFacebookLoginEnabled(activity) || UserManager.isTwitterLoginEnabled(activity));
        ViewBinder.setVisible(self, R.id.login_platform_huawei, HuaweiHelper.isAvailable());
        ViewBinder.setVisible(self, R.id.login_platform_weixin, UserManager.canLoginWeixinMiniApp(activity) || UserManager.isWeixinLoginEnabled(activity));
        ViewBinder.setVisible(self, R.id.login_platform_qq, UserManager.isQqWebLoginEnabled(activity) || UserManager.isQqLoginEnabled(activity));
        ViewBinder.setVisible(self, R.id.login_platform_sina, UserManager.isSinaLoginEnabled(activity));
        ViewBinder.setVisible(self, R.id.login_platform_google, UserManager.isGoogleLoginEnabled(activity));
        ViewBinder.setVisible(self, R.id.login_platform_facebook, UserManager.isFacebookLoginEnabled(activity));
        ViewBinder.setVisible(self, R.id.login_platform_twitter, UserManager.isTwitterLoginEnabled(activity));
        // Sign-up is shown when the localized flag "login_register" is "1", or when no other login
        // method is enabled, so the user still has a way in.
        ViewBinder.setVisible(self, R.id.login_register, TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "login_register"), "1") || !UserManager.isAnyLoginEnabled(activity));

        // These calls run after the setVisible calls above, so they override them. The "google"
        // channel hides sign-up and password reset, and every other channel hides Google, Facebook
        // and Twitter regardless of their flags.
        if ("google".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity, "UMENG_CHANNEL"))) {
            ViewBinder.setVisibility(self, R.id.login_register, View.GONE);
            ViewBinder.setVisibility(self, R.id.login_forget, View.GONE);
        } else {
            ViewBinder.setVisibility(self, R.id.login_platform_google, View.GONE);
            ViewBinder.setVisibility(self, R.id.login_platform_facebook, View.GONE);
            ViewBinder.setVisibility(self, R.id.login_platform_twitter, View.GONE);
        }

        titleBar.setTitle(R.string.user_login_title);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));
        // The account field is prefilled from the "userId" extra when given; otherwise it uses the
        // first saved id, if the list is non-empty.
        String userId = ExtrasReader.getStringFromIntent(getIntent(), "userId", "");
        if (!TextUtils.isEmpty(userId)) {
            accountInput.setText(userId);
        } else {
            List<String> inputIdList = UserManager.getInputIdList(activity);
            if (inputIdList != null && inputIdList.size() > 0) {
                accountInput.setText(inputIdList.get(0));
            }
        }
        if (HuaweiHelper.isAvailable()) {
            huaweiAuthService = HuaweiHelper.getAuthService(activity);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the Umeng share API bound to this activity.
        super.onDestroy();
        UmengShareHelper.releaseShareApi(activity);
    }

    /**
     * Completes the session after a sub-screen reports success by running a token login, passing
     * "TOKEN" as the type and false as the last argument. Its result finishes the screen on code
     * 0.
     */
    public void onRefresh() {
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        UserApi.tokenLogin(activity).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(@NonNull JsonObject jsonObject) throws Throwable {
                handleLoginResult(UserManager.handleLoginResponse(activity, jsonObject, "TOKEN", false));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A session may already exist, for example one set by another flow, and then the screen
        // closes with RESULT_OK. The method does not return here, so the Weixin check below can
        // still run on the same call.
        if (UserManager.getUser(activity, false) != null) {
            setResult(RESULT_OK);
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
        }


        // Runs on each resume while a mini-program code is pending, typically after the user comes
        // back from Weixin. The state is cleared only when the reply arrives, so a further resume
        // before then posts the same code again.
        if (weixinLoginState == 1 && !TextUtils.isEmpty(weixinLoginCode)) {
            LoadingDialogFragment.newInstance().setTextId(R.string.tips_login_going).showDialog(activity);
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("code", "" + weixinLoginCode);
            EasyHttp.post(activity)
                    .url(activity.getString(R.string.api_user_wx_app_login_check))
                    .params(params)
                    .cacheTime(0)
                    .sign(true)
                    .timestamp(true)
                    .nonce(true)
                    .encrypt(true)
                    .observeToJson()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject jsonObject) throws Throwable {
                            // The state is cleared before the result is handled, whatever the
                            // server answered, so a failed check needs a fresh tap to start over.
                            weixinLoginState = 0;
                            weixinLoginCode = "";
                            handleLoginResult(UserManager.handleLoginResponse(activity, jsonObject, "WEIXIN", true));
                        }
                    });
        }
    }
}
