/*
 * Single-field editor that sends the typed value to the server under the field key held in name,
 * and closes after a successful reply. UserBaseInfoActivity opens it for the nickname and
 * signature and reloads the profile when it returns.
 */
package cn.drabevex.android.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.ui.EasyInputActivity;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class UserBaseInfoUpdateActivity extends EasyInputActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Closes with a fade when nobody is signed in.
        if (UserManager.getCurrentUser(activity) == null) {
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.input_submit) {
            // Empty input is ignored without any message.
            if (TextUtils.isEmpty(valueView.getText())) {
                return;
            }
            LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showDialog(activity);
            UserApi.updateUser(activity, name, valueView.getText().toString()).observeToJson().subscribe(new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject loginJsonObject) throws Throwable {
                    // The reply can arrive after the screen has closed, and then nothing is
                    // touched.
                    if (ActivityUtils.isActivityFinished(activity)) {
                        return;
                    }
                    AppCompatBaseDialogFragment.dismissDialog(activity);
                    ToastUtils.showToast(activity, JsonUtils.getString(loginJsonObject, "message", ""));
                    // On code 0 the response is stored as the new user and the screen closes;
                    // otherwise it stays open with the server message shown, so the user can try
                    // again.
                    if (JsonUtils.getInt(loginJsonObject, "code", -1) == 0) {
                        UserManager.handleLoginResponse(activity, loginJsonObject, "", true);
                        finish();
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Throwable {
                    AppCompatBaseDialogFragment.dismissDialog(activity);
                    // Errors close the dialog and show the exception message as a toast.
                    ToastUtils.showToast(activity, throwable.getMessage());
                }
            });

        }
    }
}
