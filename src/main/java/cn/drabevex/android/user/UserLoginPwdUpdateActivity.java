/*
 * Lets a signed-in user set or change their login password. onCreate closes the screen at once
 * when there is no current user or the user has no phone. Otherwise it binds the title bar and the
 * two password fields, and picks the title and whether the old-password field shows from whether
 * getLpwd() equals "1". onClick checks the new password, shows a loading dialog and sends both
 * passwords through UserApi.updatePassword. A reply with code 0 goes to
 * UserManager.handleLoginResponse and the screen finishes; any other reply or an error only
 * dismisses the dialog and shows a toast.
 */
package cn.drabevex.android.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.helper.text.ValidateUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class UserLoginPwdUpdateActivity extends EasyActivity implements View.OnClickListener {

    /**
     * These views are bound in onCreate after setContentView. The submit listener is attached only
     * after that, so onClick never runs with them unbound.
     */
    TitleBar titleBar;
    EditText oldPwdEdit;
    EditText newPwdEdit;

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.user_login_pwd_update_submit) {
            // Only the new password is checked. The old one is sent as whatever its field holds,
            // and an empty new password just moves focus back with no message.
            if (TextUtils.isEmpty(newPwdEdit.getText())) {
                newPwdEdit.requestFocus();
                return;
            }
            // The rules come from ValidateUtils.isPasswordValid. A rejected value shows a toast
            // and puts the cursor back in the new-password field.
            if (!ValidateUtils.isPasswordValid(newPwdEdit.getText().toString())) {
                ToastUtils.showToast(activity, R.string.user_login_input_lpwd_length_error);
                newPwdEdit.requestFocus();
                return;
            }
            // Both consumers below dismiss this dialog. The success consumer skips the dismissal
            // only when the activity has already finished.
            LoadingDialogFragment.newInstance()
                    .setTextId(R.string.tips_submitting)
                    .showDialog(activity);
            UserApi.updatePassword(activity, oldPwdEdit.getText().toString(), newPwdEdit.getText().toString()).observeToJson()
                    .subscribe(new Consumer<JsonObject>() {
                        @Override
                        public void accept(JsonObject jsonObject) throws Throwable {
                            // The reply can arrive after the user has left the screen. Returning
                            // here avoids touching dialogs, toasts or the user session on a
                            // finished activity.
                            if (ActivityUtils.isActivityFinished(activity)) {
                                return;
                            }
                            AppCompatBaseDialogFragment.dismissDialog(activity);
                            ToastUtils.showToast(activity, JsonUtils.getString(jsonObject, "message", ""));
                            // A missing code reads as -1, so only an explicit 0 counts as success.
                            // The server message is toasted in every case before this check.
                            if (JsonUtils.getInt(jsonObject, "code", -1) == 0) {
                                UserManager.handleLoginResponse(activity, jsonObject, "", true);
                                finish();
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

        // Both guards close the screen with a hold/fade-out transition before setContentView.
        // Nothing is bound then, and the submit listener is never set.
        if(UserManager.getCurrentUser(activity) == null) {
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
            return ;
        }
        if(TextUtils.isEmpty(UserManager.getCurrentUser(activity).getPhone())) {
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
            return ;
        }
        setContentView(R.layout.user_login_pwd_update_activity);
        titleBar = ViewBinder.findView(self, R.id.titlebar);
        oldPwdEdit = ViewBinder.findView(self, R.id.user_login_pwd_update_oldpwd);
        newPwdEdit = ViewBinder.findView(self,R.id.user_login_pwd_update_newpwd);

        // A getLpwd() of "1" selects title2; any other value, including null, selects title1. The
        // same test drives the old-password visibility below.
        titleBar.setTitle(TextUtils.equals(UserManager.getCurrentUser(activity).getLpwd(), "1")? R.string.user_login_pwd_update_title2 : R.string.user_login_pwd_update_title1);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));

        // the old password is only asked for when a login password is already set
        ViewBinder.setVisible(self, R.id.user_login_pwd_update_oldpwd, TextUtils.equals(UserManager.getCurrentUser(activity).getLpwd(), "1"));
        ViewBinder.setOnClickListener(self, R.id.user_login_pwd_update_submit, this);
    }
}
