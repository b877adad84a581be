/*
 * Edits the current user's master id on a single-input screen. onCreate closes the screen when
 * nobody is signed in; otherwise it sets the title and prefills the input with the stored master
 * id. On submit, a non-empty value is posted to /api/user/writeMaster with cacheTime(0) and
 * signing, timestamp, nonce and encryption switched on. Code 0 closes the screen, and code 11003
 * opens the phone-binding screen while leaving this one open.
 */
package cn.drabevex.android.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.ui.EasyInputActivity;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class UserMasterAddActivity extends EasyInputActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.input_submit) {
            // An empty value is ignored without a message or a focus change.
            if (TextUtils.isEmpty(valueView.getText())) {
                return;
            }
            LoadingDialogFragment.newInstance()
                    .setTextId(R.string.tips_submitting)
                    .showDialog(activity);
            ArrayMap<String, String> params = new ArrayMap<>();
            // The leading "" + only forces a String. The value is sent as typed, without trimming
            // or number checks.
            params.put("masterId", "" + valueView.getText().toString());
            EasyHttp.post(activity).url("/api/user/writeMaster").params(params).cacheTime(0).sign(true).timestamp(true).nonce(true).encrypt(true).observeToJson()
                    .subscribe(new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject jsonObject) throws Throwable {
                            // A late reply on a finished screen is dropped here before any dialog,
                            // toast or activity start happens.
                            if (ActivityUtils.isActivityFinished(activity)) {
                                return;
                            }
                            AppCompatBaseDialogFragment.dismissDialog(activity);
                            ToastUtils.showToast(activity, JsonUtils.getString(jsonObject, "message", ""));
                            // The server message is toasted for every code. A missing code reads
                            // as -1 and matches neither branch, so the screen stays open with the
                            // input intact.
                            if (JsonUtils.getInt(jsonObject, "code", -1) == 0) {
                                finish();
                            } else if(JsonUtils.getInt(jsonObject, "code", -1) == 11003) {
                                // the account has to bind a phone number first
                                startActivity(new Intent(activity, UserPhoneBindActivity.class));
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(UserManager.getCurrentUser(activity) == null) {
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
            return ;
        }

        // Reached only with a signed-in user. The input starts with the current master id, so an
        // existing value can be edited rather than retyped.
        titleBar.setTitle(R.string.user_info_master_id_add);
        valueView.setText(UserManager.getCurrentUser(activity).getMasterId());
    }
}
