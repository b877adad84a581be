/*
 * Home screen whose startup work in loadData is driven mostly by stored preferences. That work
 * covers a signing check, push and share setup, optional web content in a named container,
 * background cache cleanup, dynamic shortcuts and a floating action button. It also runs at most
 * one of a home dialog, a notification prompt or an update check, then splash actions and optional
 * preloading. The dialogShown flag orders those three so the first eligible one wins. onResume
 * reacts to a restart flag and a social app-ID-changed flag, and onKeyDown turns the back key into
 * a rating invitation or an exit confirmation, with onBackPressed doing the actual closing.
 */
package cn.drabevex.easyandroid.ui;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;

import androidx.collection.SimpleArrayMap;

import cn.drabevex.adplus.AdPlusInterstitialActivity;
import cn.drabevex.adplus.consent.ConsentManager;
import cn.drabevex.android.R;
import cn.drabevex.android.autoupdate.AppUpdate;
import cn.drabevex.android.common.CertUtil;
import cn.drabevex.android.notification.NotificationApi;
import cn.drabevex.android.preload.Preload;
import cn.drabevex.android.preload.PreloadRepository;
import cn.drabevex.android.push.PushApi;
import cn.drabevex.android.user.UserApi;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.EasyWebFragment;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyTypeDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyTypeImageDialogFragment;
import cn.drabevex.easyandroid.easyjni.EasyJinUtils;
import cn.drabevex.easyandroid.easypermission.PermissionHelper;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.IntentArgs;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.location.AppMarketUtils;
import cn.drabevex.easyandroid.location.NotificationUtils;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.helper.cache.CacheUtils;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.util.res.ResUtils;
import cn.drabevex.easyandroid.util.umeng.UmengPushHelper;
import cn.drabevex.easyandroid.util.umeng.UmengShareHelper;
import cn.drabevex.easyandroid.view.squareview.SquareImageView;

import com.google.gson.JsonObject;
import com.umeng.socialize.PlatformConfig;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EasyMainActivity extends AdPlusInterstitialActivity {
    /**
     * Chooses in onKeyDown between an exit confirmation dialog and a press-again-to-exit prompt.
     */
    protected boolean exitDialogEnabled = true;
    /**
     * Once true, the later dialog branches and the update check in loadData are skipped; nothing
     * here resets it, so a repeated loadData shows none of them.
     */
    protected boolean dialogShown = false;
    /**
     * Set from the intent in onCreate; gates the token login and preload fetch at the end of
     * loadData.
     */
    protected boolean needPreload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        needPreload = ExtrasReader.getBooleanFromIntent(getIntent(), "needPreload", false);
    }

    @Override
    public void loadData() {
        String certSha1 = CertUtil.getCertSha1(activity);
        String localizedStrings = LocalizedStrings.getLocalizedString(activity, "app_signature");
        // Outside debuggable builds, the signing certificate's SHA-1 must equal the decrypted
        // stored string; otherwise the activity finishes before any other startup step runs.
        if(!PackageUtils.isAppDebuggable(activity) && !TextUtils.equals(certSha1, EasyJinUtils.aesDecrypt(localizedStrings))){
            finish(); return;
        }
        UmengShareHelper.initSocialConfig(getApplicationContext());

        PreferenceUtils.putString(activity, "last_ver_code", "" + PackageUtils.getVersionCode(activity));
        // A throwaway WebView is created only to read the default user agent string, which is
        // saved under user_agent.
        PreferenceUtils.putString(activity, "user_agent", "" + new WebView(activity).getSettings().getUserAgentString());
        // 注册推送服务
        UmengPushHelper.registerPush(getApplicationContext(), null);
        PushApi.subscribeTopic(activity, "brand", null);
        // 在magic布局中使用网页动态显示
        if (!TextUtils.isEmpty(PreferenceUtils.getString(activity, "home_magic_url", "")) && ResUtils.getViewId(activity,"home_magic_layout") > 0) {
            String url = PreferenceUtils.getString(activity, "home_magic_url", "");
            int layoutId = ResUtils.getViewId(activity,"home_magic_layout");
            View view = ViewBinder.findView(activity, layoutId);
            // The fragment is placed only when the container exists, is a ViewGroup, is not
            // currently visible, and the URL is http or https.
            if (view != null && URLUtil.isNetworkUrl(url) && !(view.getVisibility() == View.VISIBLE) && view instanceof ViewGroup) {
                // commitNowAllowingStateLoss performs the replace synchronously and does not throw
                // if state was already saved.
                getSupportFragmentManager().beginTransaction().replace(layoutId, new EasyWebFragment().putArgument("url", url)).commitNowAllowingStateLoss();
            }
        }
        // 数据目录为空时显示默认网页
        File cacheDirFile = new File(CacheUtils.getDataDirPath(activity));
        // When the data directory is missing, unlistable or empty, a fixed default page goes into
        // the same container, which can replace the fragment placed just above.
        if ((!cacheDirFile.exists() || cacheDirFile.listFiles() == null || cacheDirFile.listFiles().length <= 0) && ResUtils.getViewId(activity,"home_magic_layout") > 0) {
            String url = "https://homepage.example";
            int layoutId = ResUtils.getViewId(activity,"home_magic_layout");
            View view = ViewBinder.findView(activity, layoutId);
            if (view != null && URLUtil.isNetworkUrl(url) && !(view.getVisibility() == View.VISIBLE) && view instanceof ViewGroup) {
                getSupportFragmentManager().beginTransaction().replace(layoutId, new EasyWebFragment().putArgument("url", url)).commitNowAllowingStateLoss();
            }
        }

        if (TextUtils.equals(PreferenceUtils.getString(activity, "show_notification_info", "0"), "1")) {
            NotificationApi.showInfo(activity);
        }

        // Observable.just(1) only carries the cleanup onto an IO thread; both consumers are empty,
        // so the result is discarded and any error is dropped silently.
        Observable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Throwable {
                        // The cache directory is cleared with an age limit of 24 * 60 * 60 =
                        // 86400, and the temp directory with -1.
                        CacheUtils.clearDir(activity, CacheUtils.getCachePath(activity), 24 * 60 * 60);
                        CacheUtils.clearDir(activity, CacheUtils.getTempDirPath(activity), -1);

                        // Removes external image entries whose DESCRIPTION column equals this
                        // package name.
                        getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DESCRIPTION + "= '" + getPackageName() + "'", null);

                        return 1;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Throwable {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {

                    }
                });

        // Dynamic shortcuts need API 25 (N_MR1) and the shortcut_enable preference set to "1".
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1 && TextUtils.equals(PreferenceUtils.getString(activity, "shortcut_enable", "0"), "1")) {
            ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> shortcutInfoList = new ArrayList<>();
            // Reads three slots, shortcut_1 to shortcut_3, and skips empty ones.
            for (int i = 1; i <= 3; i++) {
                String argsString = PreferenceUtils.getString(activity, "shortcut_" + i, "");
                if (TextUtils.isEmpty(argsString)) {
                    continue;
                }
                SimpleArrayMap<String, String> argsMap = IntentArgs.parseArgs(argsString);
                // A slot needs id, shortlabel, longlabel, classname and an iconid that resolves to
                // a drawable; an iconid naming no drawable drops the slot. pkgname is optional and
                // defaults to this package.
                if (argsMap != null && argsMap.size() > 0 && argsMap.containsKey("id") && argsMap.containsKey("shortlabel") && argsMap.containsKey("longlabel") && argsMap.containsKey("iconid") && ResUtils.getDrawableId(activity, argsMap.get("iconid")) > 0 && argsMap.containsKey("classname")) {
                    // The whole args string travels as the "args" extra, so the target activity
                    // sees the same key-value text the shortcut was built from.
                    ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(activity, argsMap.get("id"))
                            .setShortLabel(argsMap.get("shortlabel"))
                            .setLongLabel(argsMap.get("longlabel"))
                            .setIcon(Icon.createWithResource(activity, ResUtils.getDrawableId(activity, argsMap.get("iconid"))))
                            .setIntent(
                                    new Intent(Intent.ACTION_VIEW).setClassName(argsMap.containsKey("pkgname")?argsMap.get("pkgname"):getPackageName(), argsMap.get("classname")).putExtra("args", argsString)
                            )
                            .build();
                    shortcutInfoList.add(shortcutInfo);
                }
            }
            // setDynamicShortcuts replaces the existing set, so a list with no valid slots clears
            // all dynamic shortcuts.
            shortcutManager.setDynamicShortcuts(shortcutInfoList);
        }

        // 显示悬浮按钮
        if (!TextUtils.isEmpty(PreferenceUtils.getString(activity, "home_button_type", "")) && !TextUtils.isEmpty(PreferenceUtils.getString(activity, "home_button_action", "")) && ResUtils.getViewId(activity,"home_button_image") > 0) {
            String buttonImg = PreferenceUtils.getString(activity, "home_button_img", "");
            int buttonImageId = ResUtils.getViewId(activity,"home_button_image");
            SquareImageView buttonImageView = ViewBinder.findView(activity, buttonImageId);
            if (buttonImageView != null) {
                // The image loads only if the view is found, but the button layout is made visible
                // either way.
                ImageLoader.with(activity).load(buttonImg).into(buttonImageView);
            }
            ViewBinder.setVisibility(self, R.id.home_button_layout, View.VISIBLE);
            ViewBinder.setOnClickListener(self, R.id.home_button_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hiding writes no preference, so the button comes back the next time loadData
                    // runs.
                    ViewBinder.setVisibility(self, R.id.home_button_layout, View.GONE);
                }
            });
            ViewBinder.setOnClickListener(self, R.id.home_button_image, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Preferences are read again at click time, so values saved after loadData
                    // still apply.
                    String title = PreferenceUtils.getString(activity, "home_button_title", "");
                    String type = PreferenceUtils.getString(activity, "home_button_type", "");
                    String action = PreferenceUtils.getString(activity, "home_button_action", "");
                    String args = PreferenceUtils.getString(activity, "home_button_args", "");
                    // The empty checks turn a null stored value into "" before the action is
                    // started.
                    EasyTypeAction.startTypeActionWithArgs(activity, TextUtils.isEmpty(title)?"":title, TextUtils.isEmpty(type)?"":type, TextUtils.isEmpty(action)?"":action, !TextUtils.isEmpty(args)?args:"");
                }
            });
        }
        // 显示首页弹窗
        if (!dialogShown && !TextUtils.isEmpty(PreferenceUtils.getString(activity, "home_dialog_type", "")) && !TextUtils.isEmpty(PreferenceUtils.getString(activity, "home_dialog_action", ""))) {
            String title = PreferenceUtils.getString(activity, "home_dialog_title", "");
            String content = PreferenceUtils.getString(activity, "home_dialog_content", "");
            String img = PreferenceUtils.getString(activity, "home_dialog_img", "");
            String bigImg = PreferenceUtils.getString(activity, "home_dialog_big_img", "");
            String type = PreferenceUtils.getString(activity, "home_dialog_type", "");
            String action = PreferenceUtils.getString(activity, "home_dialog_action", "");
            String args = PreferenceUtils.getString(activity, "home_dialog_args", "");
            // Interval default 1000 is compared against milliseconds. With a last show time of 0
            // the dialog appears on first run; after a show at time T, it appears again once now -
            // T exceeds the interval.
            int dialogShowInterval = PreferenceUtils.getInt(activity, "home_dialog_show_interval", 1000);
            long lastDialogShowTime = PreferenceUtils.getLong(activity, "home_dialog_last_show_time", 0);
            if (System.currentTimeMillis() - lastDialogShowTime > dialogShowInterval) {
                dialogShown = true;
                // The show time is saved before the dialog opens, so the interval counts from this
                // attempt.
                PreferenceUtils.putLong(activity, "home_dialog_last_show_time", System.currentTimeMillis());
                // Without a big image, a text dialog with look and cancel buttons is shown;
                // otherwise an image-only dialog is shown. Neither can be dismissed by cancelling.
                if(TextUtils.isEmpty(bigImg)) {
                    EasyTypeDialogFragment.newInstance().setTitle(title).setContent(content).setImg(img).setType(type).setAction(action).setArgs(args)
                            .setPositiveTextIdWithListener(R.string.dialog_look, null)
                            .setNegativeTextId(android.R.string.cancel, null)
                            .allowCancel(false)
                            .showDialog(activity);
                }else{
                    EasyTypeImageDialogFragment.newInstance().setImg(bigImg).setType(type).setAction(action).setArgs(args)
                            .allowCancel(false)
                            .showDialog(activity);
                }
            }
        }
        // The notification prompt needs no earlier dialog, non-restricted mode, the push secret
        // meta-data, no ignore flag, notifications turned off, and app_open_times % 4 == 3, for
        // example on counts 3, 7 and 11.
        if (!dialogShown && !AppStatus.isRestrictedMode(activity) && !TextUtils.isEmpty(PackageUtils.getMetaDataValue(activity, "UMENG_MESSAGE_SECRET")) && PreferenceUtils.getInt(activity, "notification_enable_ignore", 0) == 0 && PreferenceUtils.getInt(activity, "app_open_times", 0) % 4 == 3 && !NotificationUtils.isNotificationEnabled(activity, null)) {
            dialogShown = true;
            int openTimes = PreferenceUtils.getInt(activity, "app_open_times", 0);
            EasyAlertDialogFragment.newInstance()
                    .setTitleId(R.string.dialog_notice)
                    .setContentResId(R.string.tips_notification_enable_message)
                    .setPositiveTextId(R.string.easypermission_settings_dialog_ok, new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            PermissionHelper.openNotificationSettings(activity, 1234);
                        }
                    })
                    .setNegativeTextId(openTimes >= 10?R.string.tips_notification_enable_ignore:android.R.string.cancel, new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            if (openTimes >= 10) {
                                PreferenceUtils.putInt(activity, "notification_enable_ignore", 1);
                            }
                        }
                    })
                    .showDialog(activity);
        }
        // The update check runs only when neither dialog was shown, so the three never stack on
        // one launch.
        if (!dialogShown) {
            dialogShown = true;
            // 更新检查
            AppUpdate.checkUpdate(activity, false);
        }
        // 处理闪屏
        if (ExtrasReader.hasIntentExtra(getIntent(), "splash_type") && ExtrasReader.hasIntentExtra(getIntent(), "splash_action")) {
            String title = ExtrasReader.getStringFromIntent(getIntent(), "splash_title", "");
            String type = ExtrasReader.getStringFromIntent(getIntent(), "splash_type", "");
            String action = ExtrasReader.getStringFromIntent(getIntent(), "splash_action", "");
            String args = ExtrasReader.getStringFromIntent(getIntent(), "splash_args", "");
            EasyTypeAction.startTypeActionWithArgs(activity, TextUtils.isEmpty(title)?"":title, TextUtils.isEmpty(type)?"":type, TextUtils.isEmpty(action)?"":action, !TextUtils.isEmpty(args)?args:"");
        }

        if (needPreload) {
            // Token login must succeed before preloads are fetched. The observeOn(io) moves the
            // flatMap onto an IO thread, and both the result and any error are discarded.
            UserApi.tokenLogin(activity).observeOn(Schedulers.io()).flatMap(new Function<JsonObject, ObservableSource<ListResponse<Preload>>>() {
                @Override
                public ObservableSource<ListResponse<Preload>> apply(JsonObject jsonObject) throws Throwable {
                    return PreloadRepository.fetchPreloads(activity);
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ListResponse<Preload>>() {
                        @Override
                        public void accept(ListResponse<Preload> preloadListResponse) throws Throwable {

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {

                        }
                    });
        }

        // The consent form is shown only when the channel meta-data matches this name, ignoring
        // case.
        if ("google".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity, "UMENG_CHANNEL"))) {
            ConsentManager.showConsentForm(activity, null);
        }

    }

    @Override
    public void onBackPressed() {
        // Closes with custom transition animations; the exit and invitation dialogs call this to
        // leave.
        finishWithTransition(R.anim.easy_hold, R.anim.easy_zoom_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the flag handling when the activity is already finishing.
        if (ActivityUtils.isActivityFinished(activity)) {return;}
        if (PreferenceUtils.getInt(activity, "restart_app", 0) == 1) {
            // The restart flag is cleared before relaunching, so it fires only once.
            PreferenceUtils.putInt(activity, "restart_app", 0);
            startActivity(PackageUtils.getLaunchIntent(activity, getPackageName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
            return;
        }
        if (TextUtils.equals("1", PreferenceUtils.getString(activity, "sp_social_qq_appid_changed", "0"))) {
            // The change flag is cleared first, then the social platform is reconfigured with the
            // current app ID and decrypted secret, but only if the share library is available.
            PreferenceUtils.putString(activity, "sp_social_qq_appid_changed", "0");
            if (UmengShareHelper.isUmengAvailable()) {
                PlatformConfig.setQQZone(LocalizedStrings.getLocalizedString(activity, "social_qq_appid"), LocalizedStrings.getDecryptedString(activity, "social_qq_appsecret"));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share helper so share flows started here can complete.
        UmengShareHelper.handleActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The version threshold is read as a string and parsed; the invitation is considered
            // only while it is below the current version code and the app is not in restricted
            // mode.
            long backCommentInviteVerCode = Integer.parseInt(PreferenceUtils.getString(activity, "back_comment_invite_ver_code", "0"));
            long appVersionCode = PackageUtils.getVersionCode(activity);
            if (backCommentInviteVerCode < appVersionCode && !AppStatus.isRestrictedMode(activity)) {
                PreferenceUtils.putInt(activity, "back_comment_invite_show_times", PreferenceUtils.getInt(activity, "back_comment_invite_show_times", 0) + 1);
                int modNum = PreferenceUtils.getInt(activity, "back_comment_invite_mod_num", 5);
                // The counter rises on each back press, and the invitation shows when count %
                // (modNum + 1) == modNum; with the default 5 that is presses 5, 11 and 17.
                if (PreferenceUtils.getInt(activity, "back_comment_invite_show_times", 0) % (modNum + 1) == modNum) {
                    // Storing the current version under the key read at the top stops the
                    // invitation until the version code increases.
                    PreferenceUtils.putLong(activity, "back_comment_invite_ver_code", appVersionCode);
                    EasyAlertDialogFragment.newInstance()
                            .setTitleId(R.string.dialog_notice)
                            .setContentResId(R.string.comment_invite_content)
                            .setPositiveTextId(R.string.comment_invite_ok, new EasyAlertDialogFragment.DialogClickListener() {
                                @Override
                                public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                                    AppMarketUtils.openCurrentAppInMarket(activity);
                                }
                            })
                            .setNeutralTextId(R.string.comment_invite_feedback, new EasyAlertDialogFragment.DialogClickListener() {
                                @Override
                                public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                                    EasyTypeAction.startTypeActionWithArgs(activity, "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "custom=from_main_activity");
                                }
                            })
                            .setNegativeTextId(R.string.dialog_exit, new EasyAlertDialogFragment.DialogClickListener() {
                                @Override
                                public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                                    onBackPressed();
                                }
                            })
                            .showDialog(activity);
                    // Consumes the key, so no exit dialog appears on the press that shows the
                    // invitation.
                    return true;
                }
            }
            if (exitDialogEnabled) {
                EasyAlertDialogFragment.newInstance()
                        .setTitleId(R.string.dialog_notice)
                        .setContentId(R.string.tips_sure_to_exit)
                        .setPositiveTextId(android.R.string.ok, new EasyAlertDialogFragment.DialogClickListener() {
                            @Override
                            public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                                onBackPressed();
                            }
                        })
                        .setNegativeTextId(android.R.string.cancel, null)
                        .showDialog(activity);
            } else {
                RapidClickGuard.showBackPressedPrompt(activity, getString(R.string.tips_click_again_to_exit));
            }
            // The back key is always consumed here; exiting happens only through onBackPressed or
            // the press-again prompt.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share helper's resources for this activity.
        UmengShareHelper.releaseShareApi(activity);
    }
}
