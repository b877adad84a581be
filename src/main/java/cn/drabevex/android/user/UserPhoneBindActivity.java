/*
 * Binds a phone number to the signed-in account, reusing the phone, code and password form and the
 * pin request from UserPinGetActivity with the pin type forced to bind. Opening or submitting
 * without a current user closes the screen at once. A valid submit posts the phone, new password
 * and pin, then passes the JSON reply through UserManager.handleLoginResponse as an ACCOUNT login.
 * On code 0 the sign-in is reported to analytics, push is registered, the brand topic is
 * subscribed and the screen finishes with RESULT_OK.
 */
package cn.drabevex.android.user;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.android.push.PushApi;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.helper.text.ValidateUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.umeng.UmengAnalytics;
import cn.drabevex.easyandroid.util.umeng.UmengPushHelper;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class UserPhoneBindActivity extends UserPinGetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, which first reads pinType from the intent, so this screen
        // always requests bind pins whatever extra was passed.
        pinType = PIN_TYPE_BIND;
        titleBar.setTitle(R.string.user_account_setting_phone_bind);
        if (UserManager.getCurrentUser(activity) == null) {
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        // The password field is only shown when the user has no login password yet
        ViewBinder.setVisible(self, R.id.user_pin_get_pwd, !TextUtils.equals(UserManager.getCurrentUser(activity).getLpwd(), "1"));
    }

    @Override
    public void submit() {
        if(UserManager.getCurrentUser(activity) == null){
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        // The length check applies only when getLpwd() is not "1"; for those users the field is
        // hidden and whatever it holds, even empty text, is still sent as newPwd.
        if (!ValidateUtils.isPasswordValid(pwdEdit.getText().toString()) && !TextUtils.equals(UserManager.getCurrentUser(activity).getLpwd(), "1")) {
            ToastUtils.showToast(activity, R.string.user_login_input_lpwd_length_error);
            pwdEdit.requestFocus();
            return;
        }

        LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showDialog(activity);
        // A fresh map is used here rather than UserApi.buildParams, so only these three fields are
        // put in it.
        ArrayMap params = new ArrayMap<>();
        params.put("phone", ""+phoneEdit.getText().toString());
        params.put("newPwd", ""+pwdEdit.getText().toString());
        params.put("pin", ""+codeEdit.getText().toString());
        EasyHttp.post(activity).url("/api/user/userPhoneBind").params(params).cacheTime(0).sign(true).timestamp(true).nonce(true).encrypt(true).observeToJson().subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject data) throws Throwable {
                // The reply can arrive after the user has left; returning early keeps the dialog,
                // toast and login handling off a finished activity.
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                AppCompatBaseDialogFragment.dismissDialog(activity);
                UserApi.LoginResult loginResult = UserManager.handleLoginResponse(activity, data, "ACCOUNT", true);
                ToastUtils.showToast(activity, ""+loginResult.message);
                // Code 0 is the only success value; any other code leaves the screen open with the
                // server message shown.
                if(loginResult.code == 0){
                    UmengAnalytics.onProfileSignInWithProvider(activity, ""+loginResult.type, loginResult.user.getUserId());
                    UmengPushHelper.registerPush(getApplicationContext(), null);
                    PushApi.subscribeTopic(getApplicationContext(), "brand", null);
                    setResult(RESULT_OK);
                    finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                AppCompatBaseDialogFragment.dismissDialog(activity);
                ToastUtils.showToast(activity, throwable.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back closes the screen first; when the check_user_bind_phone preference holds "1",
        // leaving this way also clears the current user, signing them out.
        if(TextUtils.equals(PreferenceUtils.getString(activity, "check_user_bind_phone", ""), "1")){
            UserManager.clearCurrentUser(activity);
        }
    }
}
