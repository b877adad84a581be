/*
 * Account deletion screen: it shows a notice that contains the user's id, asks for confirmation,
 * calls UserApi.destroyAccount, then signs the user out locally and returns RESULT_OK.
 * onDestroyFinish is the shared exit, used both after the server reply and when the user is
 * already gone, so a caller can watch for RESULT_OK alone.
 */
package cn.drabevex.android.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.helper.text.EmptyCharSequence;
import cn.drabevex.easyandroid.util.umeng.UmengAnalytics;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

@SuppressLint("CheckResult")
public class UserDestroyActivity extends EasyActivity implements View.OnClickListener {
    /**
     * Request code for callers that open this screen for a result; RESULT_OK is set when it
     * finishes through onDestroyFinish.
     */
    public static final int REQUEST_CODE_DESTROY = 20044;

    TitleBar titleBar;
    TextView tipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (UserManager.getCurrentUser(activity) == null) {
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        setContentView(R.layout.user_destroy_activity);

        titleBar = ViewBinder.findView(self, R.id.titlebar);
        titleBar.setTitle(R.string.user_account_destroy_title);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));

        tipsView = ViewBinder.findView(self, R.id.user_destory_tips);
        String tips = getString(R.string.user_account_destroy_notice);
        // "{{uid}}" is 7 characters long, so the range from its index to index+7 is swapped for
        // the user id in a colored span; a placeholder at index 12, for example, replaces
        // characters 12 through 18.
        tipsView.setText(new EmptyCharSequence(tips).replace(tips.indexOf("{{uid}}"), tips.indexOf("{{uid}}") + 7, new EmptyCharSequence(UserManager.getCurrentUser(activity).getUserId(), new ForegroundColorSpan(Color.parseColor("#ff5353")))));

        ViewBinder.setOnClickListener(self, R.id.user_destory_submit, this);
    }

    public void onClick(View v) {
        if (RapidClickGuard.isRapidClick()) {
            return;
        }

        if (v.getId() == R.id.user_destory_submit) {
            onDestoryClick(v);
        }
    }

    public void onDestoryClick(View v) {
        // If the user is already signed out, the dialog is skipped and the local clean-up runs at
        // once.
        if (UserManager.getUser(activity, false) == null) {
            onDestroyFinish(null);
            return;
        }
        // Cancel only closes the dialog; only OK starts the request.
        EasyAlertDialogFragment.newInstance().setTitleId(R.string.dialog_notice).setContentId(R.string.user_account_destroy_tips).setPositiveTextId(android.R.string.ok, new EasyAlertDialogFragment.DialogClickListener() {
            @Override
            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                LoadingDialogFragment.newInstance().setTextId(R.string.tips_waiting).showDialog(activity);
                UserApi.destroyAccount(activity, new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject loginJsonObject) throws Throwable {
                        // The reply is not checked for a success code: the message is toasted and
                        // the local sign-out follows whatever the server answered.
                        UmengAnalytics.onEventWithTag(activity, "USER_DESTROY_CLICK", "USER_DESTROY");
                        ToastUtils.showToast(activity, JsonUtils.getString(loginJsonObject, "message", ""));
                        onDestroyFinish(loginJsonObject);
                    }
                });
            }
        }).setNegativeTextId(android.R.string.cancel, null).showDialog(activity);
    }

    /**
     * Closes the loading dialog, ends the analytics profile, removes the stored user and reports
     * RESULT_OK. The user is cleared before finish is called.
     */
    public void onDestroyFinish(JsonObject loginJsonObject) {
        AppCompatBaseDialogFragment.dismissDialog(activity);
        UmengAnalytics.onProfileSignOff(activity);
        UserManager.clearCurrentUser(activity);
        setResult(Activity.RESULT_OK);
        finish();
    }
}
