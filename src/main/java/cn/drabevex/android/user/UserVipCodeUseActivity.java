/*
 * Redeems a VIP code for the signed-in user. Without a current user the screen closes before any
 * layout is set. Submit rejects empty input, shows a loading dialog and passes the text to
 * VipApi.useVipCode. The reply's message is always shown; when its code is 0, the reply also goes
 * through UserManager.handleLoginResponse with an empty login type before the screen finishes.
 */
package cn.drabevex.android.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

public class UserVipCodeUseActivity extends EasyActivity implements View.OnClickListener {
    TitleBar titleBar;
    TextView codeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here skips setContentView, so no view fields are set and the click listener is
        // never attached.
        if (UserManager.getCurrentUser(activity) == null) {
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }

        setContentView(R.layout.user_vip_code_use_activity);
        titleBar = ViewBinder.findView(self, R.id.titlebar);
        codeText = ViewBinder.findView(self, R.id.user_vip_code_use_content);
        titleBar.setTitle(R.string.user_vip_code_exchange);
        titleBar.addLeftItem(new cn.drabevex.easyandroid.view.titlebar.TitleBar.BackItem(activity));

        ViewBinder.setOnClickListener(self, R.id.user_vip_code_use_submit, this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.user_vip_code_use_submit) {
            // Only empty text is rejected; whitespace-only text passes this check.
            if (TextUtils.isEmpty(codeText.getText())) {
                ToastUtils.showToast(activity, R.string.user_vip_code_exchange_tips);
                return;
            }
            LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showDialog(activity);
            VipApi.useVipCode(activity, codeText.getText().toString(), new Consumer<JsonObject>() {
                @Override
                public void accept(JsonObject data) throws Throwable {
                    if (ActivityUtils.isActivityFinished(activity)) {
                        return;
                    }
                    AppCompatBaseDialogFragment.dismissDialog(activity);
                    ToastUtils.showToast(activity, JsonUtils.getString(data, "message", ""));
                    // A missing code reads as -1, which counts as failure and keeps the screen
                    // open for another code.
                    if(JsonUtils.getInt(data, "code", -1) == 0){
                        UserManager.handleLoginResponse(activity, data, "", true);
                        // Plain finish() is called with no result code set, unlike the phone
                        // screens.
                        finish();
                    }
                }
            });
        }
    }
}
