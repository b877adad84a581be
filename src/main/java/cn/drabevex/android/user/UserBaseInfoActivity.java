/*
 * Shows the signed-in user's profile (avatar, user id, nickname, gender, signature, referrer
 * state) and sends each row's tap to an editor. Every edit path ends in bindUserInfo. Gender and
 * avatar changes store the server reply through UserManager.handleLoginResponse and rebind
 * directly. Text edits open UserBaseInfoUpdateActivity for a result, and returning from it lands
 * in onActivityResult's last branch, which logs in again with the stored token through onRefresh
 * and then rebinds. The screen leaves when no current user is found, whether at creation, while
 * binding or on resume.
 */
package cn.drabevex.android.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.crop.ImageCropper;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.imageselector.ImageSelectorIntentBuilder;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.umeng.UmengAnalytics;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.ArrayList;

/**
 * 修改基本资料的界面
 */
@SuppressLint("CheckResult")
public class UserBaseInfoActivity extends EasyActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code used to open UserBaseInfoUpdateActivity for the nickname and signature edits;
     * onActivityResult never tests for it, so its result falls into the reload branch.
     */
    public static final int REQUEST_CODE_UPDATE_INFO = 20041;
    TitleBar titleBar;
    RefreshLayout refreshLayout;
    ImageView avatarView;
    TextView nickNameView;
    TextView genderView;
    TextView signatureView;
    TextView userIdView;
    TextView masterIdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stop before setContentView when nobody is signed in; the early return leaves every view
        // field null, so nothing below may run.
        if (UserManager.getCurrentUser(activity) == null) {
            finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        setContentView(R.layout.user_info_activity);

        titleBar = ViewBinder.findView(self, R.id.titlebar);
        refreshLayout = ViewBinder.findView(self, R.id.refresh_layout);
        avatarView = ViewBinder.findView(self, R.id.user_info_my_avatar);
        nickNameView = ViewBinder.findView(self, R.id.user_info_nick_name);
        genderView = ViewBinder.findView(self, R.id.user_info_gender);
        signatureView = ViewBinder.findView(self, R.id.user_info_signature);
        userIdView = ViewBinder.findView(self, R.id.user_info_userid);
        masterIdView = ViewBinder.findView(self, R.id.user_info_master_id);

        ViewBinder.setOnClickListener(self, R.id.user_info_my_avatar_layout, this);
        ViewBinder.setOnClickListener(self, R.id.user_info_userid_layout, this);
        ViewBinder.setOnClickListener(self, R.id.user_info_gender_layout, this);
        ViewBinder.setOnClickListener(self, R.id.user_info_nick_name_layout, this);
        ViewBinder.setOnClickListener(self, R.id.user_info_signature_layout, this);
        ViewBinder.setOnClickListener(self, R.id.user_info_master_id_layout, this);
        ViewBinder.setOnClickListener(self, R.id.user_info_auth_setting, this);
        ViewBinder.setOnClickListener(self, R.id.user_info_account_setting, this);

        // Pull-to-refresh is turned off, so the spinner is only driven from code: onActivityResult
        // turns it on, while onRefresh and onPause turn it off.
        refreshLayout.setRefreshEnabled(false);

        // Each optional row is shown only when its localized flag string equals exactly "1"; any
        // other value, null included, hides it.
        ViewBinder.setVisible(self, R.id.user_info_master_id_layout, TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "user_info_master_id_layout_visible"), "1"));
        ViewBinder.setVisible(self, R.id.user_info_auth_setting, TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "user_info_auth_setting_layout_enable"), "1"));

        //titlebar
        titleBar.setTitle(R.string.user_info_title);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));

        // The 5dp value is converted to pixels before it is passed, so it scales with screen
        // density.
        applyViewBackground(true, DimenUtils.dpToPx(activity, 5.0F), R.id.user_info_my_avatar_layout, R.id.user_info_userid_layout,
                R.id.user_info_gender_layout, R.id.user_info_nick_name_layout, R.id.user_info_signature_layout,
                R.id.user_info_master_id_layout, R.id.user_info_auth_setting, R.id.user_info_account_setting);
        applyViewTextColor(R.id.user_info_my_avatar_title, R.id.user_info_userid_title, R.id.user_info_gender_title,
                R.id.user_info_nick_name_title, R.id.user_info_signature_title, R.id.user_info_master_id_title,
                R.id.user_info_auth_setting, R.id.user_info_account_setting);
        applyViewTextSecondColor(R.id.user_info_userid, R.id.user_info_gender, R.id.user_info_nick_name,
                R.id.user_info_signature, R.id.user_info_master_id);

        // First fill comes from the locally cached user; a server reload only happens later,
        // through onRefresh.
        bindUserInfo();
    }

    /**
     * Reads the cached current user and writes it into the views. It runs after creation and after
     * each successful update or token login, so the screen shows the latest stored copy. If the
     * user is gone, any open dialog is dismissed and the screen is left through onBackPressed.
     */
    public void bindUserInfo() {
        //基本资料
        UserBase user = UserManager.getCurrentUser(activity);
        if (user != null) {
            ImageLoader.with(activity).load(user.getAvatar()).placeholder(R.drawable.avatar_default).circleCrop().into(avatarView);
            ViewBinder.setText(userIdView, -1, user.getUserId());
            ViewBinder.setText(nickNameView, -1, user.getNickName());
            // Gender 1 and 2 get their own labels, and 0 or any other value shows the empty hint;
            // the gender picker sends which+1, so the first item stores 1.
            ViewBinder.setTextRes(genderView, -1, user.getGender() == 1 ? R.string.user_info_gender_1 : (user.getGender() == 2 ? R.string.user_info_gender_2 : R.string.user_info_hint_empty));
            ViewBinder.setText(signatureView, -1, user.getSignature());
            //推荐人是否为空
            if (UserManager.isMaster(activity)) {
                ViewBinder.setTextRes(masterIdView, -1, R.string.user_info_hint_non_empty);
            } else {
                ViewBinder.setText(masterIdView, -1, "");
            }
        } else {
            AppCompatBaseDialogFragment.dismissDialog(activity);
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //如果用户退出登录，不可以访问此页面
        if (UserManager.getUser(activity, false) == null) {
            onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // refreshLayout is null when onCreate returned early, hence the check; clearing the
        // spinner here stops it from staying on across a pause.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Runs the avatar flow in two hops (pick, then square crop, then upload) and treats every
     * other result as a reason to reload the profile from the server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择图片后进行裁剪
        if (requestCode == ImageSelectorIntentBuilder.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // Pick mode was set in onAvatarClick, so only the first returned path is used, and it
            // is cropped to a square.
            ArrayList<String> paths = ImageSelectorIntentBuilder.getResultPaths(data);
            ImageCropper.of(activity, new File(paths.get(0))).asSquare().start(activity);
        } else if (requestCode == ImageCropper.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            //裁剪完成后上传头像
            if (data != null) {
                // On a reply with code 0 the response is stored as a fresh login and the avatar is
                // rebound; any other code only shows the server message.
                LoadingDialogFragment.newInstance().setTextId(R.string.tips_uploading).showDialog(activity);
                String croppedFilePath = ImageCropper.getOutputPath(data);
                UserApi.uploadAvatar(activity, croppedFilePath, new Consumer<JsonObject>() {
                    @Override
                    public void accept(@NonNull JsonObject loginJsonObject) throws Throwable {
                        AppCompatBaseDialogFragment.dismissDialog(activity);
                        ToastUtils.showToast(activity, JsonUtils.getString(loginJsonObject, "message", ""));
                        if (JsonUtils.getInt(loginJsonObject, "code", -1) == 0) {
                            UserManager.handleLoginResponse(activity, loginJsonObject, "", true);
                            bindUserInfo();
                        }
                    }
                });
            } else {
                ToastUtils.showToast(activity, R.string.tips_upload_fail);
            }
        } else {
            // Reached for REQUEST_CODE_UPDATE_INFO and also for a cancelled pick or crop: the
            // spinner is shown and the profile is reloaded.
            refreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Skip when ActivityUtils reports the activity finished, so no request or rebind runs for
        // a closed screen.
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        //刷新用户信息，并重新绑定
        UserApi.tokenLogin(activity).subscribe(new Consumer<JsonObject>() {
            @Override
            public void accept(@NonNull JsonObject loginJsonObject) throws Throwable {
                refreshLayout.setRefreshing(false);
                //绑定用户信息
                bindUserInfo();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // A failure only stops the spinner and logs; the data on screen stays as it was.
                refreshLayout.setRefreshing(false);
                AppLog.logError(throwable, throwable.getMessage());
            }
        });
    }

    public void onClick(View v) {
        // Drops taps that come too soon after the last one, so a double tap does not open an
        // editor or dialog twice.
        if (RapidClickGuard.isRapidClick()) {
            return;
        }

        // Each id belongs to one row, so at most one handler runs per tap; the user id row is
        // read-only and only shows a notice.
        if (v.getId() == R.id.user_info_my_avatar_layout) {
            onAvatarClick(v);
        }
        if (v.getId() == R.id.user_info_userid_layout) {
            ToastUtils.showToast(activity, R.string.tips_user_id_can_not_modify);
        }
        if (v.getId() == R.id.user_info_gender_layout) {
            onGenderClick(v);
        }
        if (v.getId() == R.id.user_info_nick_name_layout) {
            onNickNameClick(v);
        }
        if (v.getId() == R.id.user_info_signature_layout) {
            onSignatureClick(v);
        }
        if (v.getId() == R.id.user_info_master_id_layout) {
            onMasterLayoutClick(v);
        }
        if (v.getId() == R.id.user_info_auth_setting) {
            onAuthSettingClick(v);
        }
        if (v.getId() == R.id.user_info_account_setting) {
            onAccountSettingClick(v);
        }
    }

    /**
     * 编辑头像
     */
    public void onAvatarClick(View v) {
        UmengAnalytics.onEventWithTag(activity, "USER_INFO_CLICK", "AVATAR_EDIT");
        // Single-pick mode; the chosen path comes back through onActivityResult.
        ImageSelectorIntentBuilder.create().setPickMode(true).start(activity);
    }

    /**
     * 编辑昵称
     */
    public void onNickNameClick(View v) {
        UserBase user = UserManager.getCurrentUser(activity);
        if (user != null) {
            UmengAnalytics.onEventWithTag(activity, "USER_INFO_CLICK", "NICK_NAME_EDIT");
            // The editor gets a title, the server field key "nickName" and the current value; its
            // result triggers a reload in onActivityResult.
            startActivityForResult(new Intent(activity, UserBaseInfoUpdateActivity.class).putExtra("title", getString(R.string.user_info_set_nickname)).putExtra("name", "nickName").putExtra("value", user.getNickName()), REQUEST_CODE_UPDATE_INFO);
        }
    }

    /**
     * 编辑性别
     */
    public void onGenderClick(View v) {
        UserBase user = UserManager.getCurrentUser(activity);
        if (user != null) {
            // Gender can always be changed only when the stored preference is "1" (default "0").
            // Otherwise a notice is shown, and if a gender is already set (greater than 0) nothing
            // more happens, while an unset gender can still be picked.
            String genderEditable = PreferenceUtils.getString(activity, "user_gender_editable", "0");
            if (!TextUtils.equals(genderEditable, "1")) {
                ToastUtils.showToast(activity, R.string.tips_user_gender_can_not_modify);
            }
            if (user.getGender() > 0 && !TextUtils.equals(genderEditable, "1")) {
                return;
            }
            UmengAnalytics.onEventWithTag(activity, "USER_INFO_CLICK", "GENDER_CLICK");
            // Item order matters: index 0 is sent as "1" and index 1 as "2", which matches the
            // labels used in bindUserInfo.
            String[] items = new String[]{getString(R.string.user_info_gender_1), getString(R.string.user_info_gender_2)};
            EasyAlertDialogFragment.newInstance().setTitleId(R.string.user_info_gender_choose).setItemArray(items, new EasyAlertDialogFragment.DialogClickListener() {
                @Override
                public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                    LoadingDialogFragment.newInstance().setTextId(R.string.tips_updating).showDialog(activity);
                    UserApi.updateUser(activity, "gender", "" + (which + 1)).observeToJson().subscribe(new Consumer<JsonObject>() {
                        @Override
                        public void accept(@NonNull JsonObject loginJsonObject) throws Throwable {
                            AppCompatBaseDialogFragment.dismissDialog(activity);
                            ToastUtils.showToast(activity, JsonUtils.getString(loginJsonObject, "message", ""));
                            // Only code 0 counts as success; the server message is toasted either
                            // way, and on failure the old gender stays.
                            if (JsonUtils.getInt(loginJsonObject, "code", -1) == 0) {
                                UserManager.handleLoginResponse(activity, loginJsonObject, "", true);
                                bindUserInfo();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Throwable {
                            // Errors only close the loading dialog and log the throwable.
                            AppCompatBaseDialogFragment.dismissDialog(activity);
                            AppLog.logError(throwable, throwable.getMessage());
                        }
                    });
                }
            }).showDialog(activity);
        }
    }

    /**
     * 编辑签名
     */
    public void onSignatureClick(View v) {
        UserBase user = UserManager.getCurrentUser(activity);
        if (user != null) {
            UmengAnalytics.onEventWithTag(activity, "USER_INFO_CLICK", "SIGNATURE_EDIT");
            // Same editor as the nickname, here keyed "signature".
            startActivityForResult(new Intent(activity, UserBaseInfoUpdateActivity.class).putExtra("title", getString(R.string.user_info_set_signature)).putExtra("name", "signature").putExtra("value", user.getSignature()), REQUEST_CODE_UPDATE_INFO);
        }
    }

    /**
     * 推荐人
     */
    public void onMasterLayoutClick(View v) {
        // A referrer can only be added once: the row reacts only while the user has no master id.
        if (UserManager.getCurrentUser(activity) != null && TextUtils.isEmpty(UserManager.getCurrentUser(activity).getMasterId())) {
            UmengAnalytics.onEventWithTag(activity, "USER_INFO_CLICK", "USER_INFO_MASTER_ID");
            startActivity(new Intent(activity, UserMasterAddActivity.class).putExtra("name", "masterId"));
        }
    }

    /**
     * 授权设置
     */
    public void onAuthSettingClick(View v) {
        if (UserManager.getCurrentUser(activity) != null) {
            UmengAnalytics.onEventWithTag(activity, "USER_INFO_CLICK", "USER_INFO_AUTH_SETTING");
            startActivity(new Intent(activity, UserAuthSettingActivity.class));
        }
    }

    /**
     * 账号设置
     */
    public void onAccountSettingClick(View v) {
        if (UserManager.getCurrentUser(activity) != null) {
            UmengAnalytics.onEventWithTag(activity, "USER_INFO_CLICK", "USER_INFO_ACCOUNT_SETTING");
            startActivity(new Intent(activity, UserAccountSettingActivity.class));
        }
    }
}
