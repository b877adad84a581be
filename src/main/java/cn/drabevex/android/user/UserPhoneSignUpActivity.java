/*
 * Registers a new account by phone on top of the shared pin form, with the pin type forced to
 * register. Submit requires a valid password, then posts the masterId from the intent together
 * with the phone, password and pin. The JSON reply is handled as an ACCOUNT login, so on code 0
 * the sign-in is reported to analytics, push is registered, the brand topic is subscribed and the
 * screen finishes with RESULT_OK. The phone and six-character pin checks run in the base class
 * before submit is reached.
 */
package cn.drabevex.android.user;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.android.push.PushApi;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.helper.text.ValidateUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.umeng.UmengAnalytics;
import cn.drabevex.easyandroid.util.umeng.UmengPushHelper;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class UserPhoneSignUpActivity extends UserPinGetActivity {
    String masterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing masterId extra falls back to an empty string, so the masterId key is still
        // sent, with empty text.
        masterId = ExtrasReader.getStringFromIntent(getIntent(), "masterId", "");
        pinType = PIN_TYPE_REGISTER;
        titleBar.setTitle(R.string.user_login_register);
    }

    @Override
    public void submit() {
        // Unlike the bind screen, no stored user state can waive this check; an invalid password
        // stops the submit and focuses the field.
        if (!ValidateUtils.isPasswordValid(pwdEdit.getText().toString())) {
            ToastUtils.showToast(activity, R.string.user_login_input_lpwd_length_error);
            pwdEdit.requestFocus();
            return;
        }

        LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showDialog(activity);
        ArrayMap params = new ArrayMap<>();
        params.put("masterId", ""+masterId);
        params.put("phone", ""+phoneEdit.getText().toString());
        params.put("newPwd", ""+pwdEdit.getText().toString());
        params.put("pin", ""+codeEdit.getText().toString());
        EasyHttp.post(activity).url("/api/user/userPhoneSignUp").params(params).cacheTime(0).sign(true).timestamp(true).nonce(true).encrypt(true).observeToJson().subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(JsonObject data) throws Throwable {
                // Stops here if the activity was finished while the request ran, leaving the
                // dialog and stored state untouched.
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                AppCompatBaseDialogFragment.dismissDialog(activity);
                UserApi.LoginResult loginResult = UserManager.handleLoginResponse(activity, data, "ACCOUNT", true);
                ToastUtils.showToast(activity, ""+loginResult.message);
                if(loginResult.code == 0){
                    // loginResult.user is dereferenced here, so it is read only on the code 0
                    // path.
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
                // On a network or parse failure the dialog is closed and the form stays filled for
                // another try.
                AppCompatBaseDialogFragment.dismissDialog(activity);
                ToastUtils.showToast(activity, throwable.getMessage());
            }
        });
    }
}
