/*
 * Reuses the PIN screen from UserPinGetActivity to reset a forgotten login password: phone, new
 * password and PIN are posted to the server, and the reply is handled as a sign-in. On success the
 * account is logged in, push registration and the "brand" topic subscription are set up, and
 * RESULT_OK is returned.
 */
package cn.drabevex.android.user;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.android.push.PushApi;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.helper.text.ValidateUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.umeng.UmengAnalytics;
import cn.drabevex.easyandroid.util.umeng.UmengPushHelper;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class UserLoginPwdResetActivity extends UserPinGetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned after super.onCreate, so anything the base onCreate does still sees the earlier
        // value; only code that runs later sees 4.
        pinType = 4;
        titleBar.setTitle(R.string.user_login_forget);
    }

    @Override
    public void submit() {
        String newPwd = pwdEdit.getText().toString();
        // Checked before any dialog or request; on failure focus goes back to the password field.
        if (!ValidateUtils.isPasswordValid(newPwd)) {
            ToastUtils.showToast(activity, R.string.user_login_input_lpwd_length_error);
            pwdEdit.requestFocus();
            return;
        }
        LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showDialog(activity);
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        // The "" + prefix turns each value into a String; empty fields are still sent.
        params.put("phone", "" + this.phoneEdit.getText().toString());
        params.put("newPwd", "" + this.pwdEdit.getText().toString());
        params.put("pin", "" + this.codeEdit.getText().toString());
        // No caching; EasyHttp signs the request, timestamps it, adds a nonce and encrypts it.
        EasyHttp.post(activity).url("/api/user/userlpwdRest").params(params).cacheTime(0).sign(true).timestamp(true).nonce(true).encrypt(true).observeToJson().subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject loginJsonObject) throws Throwable {
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                AppCompatBaseDialogFragment.dismissDialog(activity);
                // The reply is parsed as an "ACCOUNT" login; a null message would be shown as the
                // text "null" because of the "" + prefix.
                UserApi.LoginResult loginResult = UserManager.handleLoginResponse(activity, loginJsonObject, "ACCOUNT", true);
                ToastUtils.showToast(activity, "" + loginResult.message);
                if (loginResult.code == 0) {
                    // Only on code 0 is the sign-in recorded, push registered and RESULT_OK
                    // returned; any other code leaves the form open.
                    UmengAnalytics.onProfileSignInWithProvider(activity, "" + loginResult.type, loginResult.user.getUserId());
                    UmengPushHelper.registerPush(getApplicationContext(), null);
                    PushApi.subscribeTopic(getApplicationContext(), "brand", null);
                    setResult(Activity.RESULT_OK);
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
}
