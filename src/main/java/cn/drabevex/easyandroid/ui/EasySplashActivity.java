/*
 * Runs an app's launch screen. It optionally fetches preload data, then shows a policy-consent
 * dialog or applies a stored consent choice, optionally requests stored runtime permissions, and
 * finally starts a one-second tick loop that decides when to leave for the subclass's next screen.
 * Once the countdown starts, the splash logo and image are drawn from stored settings, and either
 * a splash ad or a static image is shown. The fields elapsedSeconds, minShowSeconds, preloadDone
 * and resumed are shared between the tick loop, the ad callbacks and the lifecycle methods, and
 * together they gate the exit. The tick, error, ad-close and image-click exits each start
 * getNextIntent() unless backToFront is set, dispose the tick subscription, and finish with a
 * fade.
 */
package cn.drabevex.easyandroid.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.drabevex.adplus.AdEventDispatcher;
import cn.drabevex.adplus.AdLoader2;
import cn.drabevex.android.R;
import cn.drabevex.android.alimama.AlimamaUtils;
import cn.drabevex.android.preload.Preload;
import cn.drabevex.android.preload.PreloadRepository;
import cn.drabevex.android.common.CertUtil;
import cn.drabevex.android.user.UserApi;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.easypermission.PermissionHelper;
import cn.drabevex.easyandroid.easyjni.EasyJinUtils;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.PolicyAgreementUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.location.NotificationUtils;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.helper.text.EmptyCharSequence;
import cn.drabevex.easyandroid.helper.text.TextViewUtil;
import cn.drabevex.easyandroid.http.EasyHttpCookie;
import cn.drabevex.easyandroid.oppopush.OppoPushHelper;
import cn.drabevex.easyandroid.push.PushAgentHelper;
import cn.drabevex.easyandroid.util.res.ResUtils;
import cn.drabevex.easyandroid.util.umeng.UmengAnalytics;
import cn.drabevex.easyandroid.util.umeng.UmengPushHelper;
import cn.drabevex.easyandroid.util.umeng.UmengShareHelper;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

import cn.drabevex.adplus.consent.ConsentManager;

/**
 * Subclasses supply the next screen, a version-upgrade hook and a preload-result hook. loadData is
 * the entry point of the chain loadData, then checkPolicyAndStart, then requestPermissions, then
 * startCountdown.
 */
public abstract class EasySplashActivity extends EasyActivity implements View.OnClickListener {
    /**
     * Handle of the one-second tick loop created in startCountdown. Each exit path disposes it so
     * that no later tick can start a second navigation.
     */
    protected Disposable subscription;
    /**
     * Read from the isAppBackToFront intent extra. When true, the exits only finish this screen
     * and never start getNextIntent().
     */
    protected boolean backToFront = false;
    /**
     * Set in onResume and cleared in onPause. The tick loop only exits while this is true, so a
     * paused splash, for example one covered by another activity, keeps counting without leaving.
     */
    protected boolean resumed = false;
    /**
     * Becomes true when the token-login or placeholder chain in startCountdown ends, on success or
     * on error. Until then, the tick loop waits up to maxWaitSeconds while the network is
     * connected.
     */
    protected boolean preloadDone = false;
    /**
     * When false, loadData skips the preload fetch and startCountdown skips token login. onCreate
     * clears it for the channel checked there, and the next screen receives the negated value as
     * the needPreload extra.
     */
    protected boolean needPreload = true;
    /**
     * Seconds counted by the tick loop. It is incremented on an io thread, read on the main thread
     * and in onAdLoaded, and reset to 0 before every startCountdown call in this class.
     */
    protected int elapsedSeconds = 0;
    /**
     * Least number of ticks before the loop may exit. onCreate lowers it to 2 for one channel, and
     * onAdLoaded raises it to elapsedSeconds + 4.
     */
    protected int minShowSeconds = 3;
    /**
     * Tick count after which the exit no longer waits for preloadDone.
     */
    protected int maxWaitSeconds = 10;

    /**
     * Called at each exit that navigates. The caller adds extras and FLAG_ACTIVITY_CLEAR_TOP to
     * the returned Intent.
     */
    public abstract Intent getNextIntent();

    /**
     * Called when the stored last_ver_code string, parsed as an int, is below the installed
     * version code. For example, stored "12" with installed 13 gives onVersionUpgrade(12, 13).
     * This class only reads last_ver_code.
     */
    public abstract void onVersionUpgrade(long oldVer, long newVer);

    /**
     * Receives the ListResponse emitted in startCountdown on the main thread, before the logo and
     * the ad or image are set up.
     */
    public abstract void onPreloadResult(ListResponse<Preload> response);


    /**
     * The fetched preload list is not used here. Success and error both continue to
     * checkPolicyAndStart, so a failed fetch never blocks the screen.
     */
    @Override
    public void loadData() {
        if (needPreload) {
            PreloadRepository.fetchPreloads(activity).subscribe(new Consumer<ListResponse<Preload>>() {
                @Override
                public void accept(ListResponse<Preload> disposable) throws Throwable {
                    checkPolicyAndStart();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Throwable {
                    checkPolicyAndStart();
                }
            });
        } else {
            checkPolicyAndStart();
        }
    }

    //－－－－－－－－－－－－－－－隐私协议－－－－－－－－－－－－－－－－－－－－－－－－－－－－
    public void requestPermissions() {
        // Permissions are stored as one string separated by semicolons, so "A;B" becomes two
        // entries. The rationale text shown to the user is stored under a separate key.
        String requiredPermission = PreferenceUtils.getString(activity, "app_required_permission", "");
        String requiredPermissionContent = PreferenceUtils.getString(activity, "app_required_permission_content", "");
        // Both stored values must be non-empty. Otherwise no request is made and the countdown
        // starts at once.
        if (!TextUtils.isEmpty(requiredPermission) && !TextUtils.isEmpty(requiredPermissionContent)) {
            String[] permissions = requiredPermission.split(";");
            PermissionHelper.withActivity(activity)
                    .setPermissions(permissions)
                    .setShowRationale(true)
                    .setRationaleMessage(requiredPermissionContent)
                    .requestWithCallbacks(new PermissionHelper.PermissionListener() {
                        // Every outcome of the request (granted, denied or permanently denied)
                        // resets elapsedSeconds and starts the countdown, so refused permissions
                        // never keep the user on the splash.
                        @Override
                        public void onPermissionGranted(int requestCode, String[] permissions) {
                            elapsedSeconds = 0;
                            startCountdown();
                        }

                        @Override
                        public void onPermissionDenied(int requestCode, String[] permissions) {
                            elapsedSeconds = 0;
                            startCountdown();
                        }
                    }, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onPermissionPermanentlyDenied(int requestCode, String[] permissions) {
                            elapsedSeconds = 0;
                            startCountdown();
                        }

                        @Override
                        public void onPermissionDenied(int requestCode, String[] permissions) {
                            elapsedSeconds = 0;
                            startCountdown();
                        }
                    });
        } else {
            elapsedSeconds = 0;
            startCountdown();
        }
    }

    @Override
    public void applyThemeBarStyle() {
        // Passes true and black to the base-class status-bar setter for this screen.
        super.setStatusBarStyle(true, Color.BLACK);
    }

    /**
     * The stored agreement state picks the path. A value of 0, or a required dialog, shows the
     * consent dialog. A value of 1 means agreed and runs consent, analytics, share and optional
     * push setup before permissions. Any other value, such as the 2 written on decline, goes
     * straight to the countdown without that setup.
     */
    public void checkPolicyAndStart() {
        if (AppStatus.isPolicyDialogRequired(activity) || PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) == 0) {
            // The dialog text is the stored policy tip, falling back to a string resource,
            // followed by two colored clickable links. One leads to the agreement and one to the
            // policy, and each opens its localized URL with the package name as an argument.
            EasyAlertDialogFragment alertDialogFragment = EasyAlertDialogFragment.newInstance()
                    .setTitleId(R.string.dialog_notice)
                    .setContent(new EmptyCharSequence(TextViewUtil.formatText(activity, PreferenceUtils.getStringForUser(activity, "policy_agreement_dialog_tips", getString(R.string.user_login_policy_dialog_message))))
                            .append(getString(R.string.user_login_policy_dialog_agree_tips))
                            .append(getString(R.string.about_agreement), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color)), new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    EasyTypeAction.startTypeActionWithArgs(activity, getString(R.string.about_agreement), "url", LocalizedStrings.getLocalizedString(activity, "url_agreement"), "pkgname=" + activity.getPackageName());
                                }
                            })
                            .append(getString(R.string.user_login_policy_agreement_tips_and))
                            .append(getString(R.string.about_policy), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.easy_action_color)), new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View widget) {
                                    EasyTypeAction.startTypeActionWithArgs(activity, getString(R.string.about_policy), "url", LocalizedStrings.getLocalizedString(activity, "url_policy"), "pkgname=" + activity.getPackageName());
                                }
                            }))
                    .setPositiveTextId(R.string.user_login_policy_dialog_agree, new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int buttonWhich) {
                            // Stores 1 so that the next launch takes the agreed branch without a
                            // dialog. The setup below matches that branch.
                            PolicyAgreementUtils.setPolicyAgreementAllowVercode(activity, 1);
                            ConsentManager.requestConsentInfo(activity, null);
                            UmengAnalytics.init(getApplicationContext());
                            UmengShareHelper.initSocialConfig(getApplicationContext());
                            // Push registration and the two notification channels, the package
                            // name and the package name plus ".update", are set up only when the
                            // localized register_push_agent value is exactly "1".
                            if (TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "register_push_agent"), "1")) {
                                UmengPushHelper.registerPush(activity.getApplicationContext(), null);
                                PushAgentHelper.register(activity.getApplicationContext());
                                OppoPushHelper.registerPush(activity.getApplicationContext());
                                NotificationUtils.createNotificationChannel(activity.getApplicationContext(), activity.getPackageName(), activity.getString(R.string.notification_channel_default));
                                NotificationUtils.createNotificationChannel(activity.getApplicationContext(), activity.getPackageName() + ".update", activity.getString(R.string.notification_channel_update));
                            }
                            requestPermissions();
                        }
                    })
                    .setNegativeTextId(R.string.user_login_policy_dialog_not_agree, new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int buttonWhich) {
                            // Stores 2 so that later launches skip both the dialog and the setup
                            // steps. The countdown still starts, so declining does not block the
                            // app.
                            PolicyAgreementUtils.setPolicyAgreementAllowVercode(activity, 2);
                            elapsedSeconds = 0;
                            startCountdown();
                        }
                    })
                    .setDismissable(false);
            // The dialog is not dismissable, so one of its two buttons is the only way onward.
            alertDialogFragment.showDialog(activity);
        } else if (PolicyAgreementUtils.getPolicyAgreementAllowVercode(activity) == 1) {
            // Repeats the agree-button setup on every launch that finds state 1, then goes on to
            // the permission request.
            ConsentManager.requestConsentInfo(activity, null);
            UmengAnalytics.init(getApplicationContext());
            UmengShareHelper.initSocialConfig(getApplicationContext());
            if (TextUtils.equals(LocalizedStrings.getLocalizedString(activity, "register_push_agent"), "1")) {
                UmengPushHelper.registerPush(activity.getApplicationContext(), null);
                PushAgentHelper.register(activity.getApplicationContext());
                OppoPushHelper.registerPush(activity.getApplicationContext());
                NotificationUtils.createNotificationChannel(activity.getApplicationContext(), activity.getPackageName(), activity.getString(R.string.notification_channel_default));
                NotificationUtils.createNotificationChannel(activity.getApplicationContext(), activity.getPackageName() + ".update", activity.getString(R.string.notification_channel_update));
            }
            requestPermissions();
        } else {
            elapsedSeconds = 0;
            startCountdown();
        }
    }


    //－－－－－－－－－－－－－－－启动广告－－－－－－－－－－－－－－－－－－－－－－－－－－－－
    @Override
    public void onClick(View v) {
        // Skips rapid repeated taps so that one burst of taps cannot navigate twice.
        if (RapidClickGuard.isRapidClick()) {
            return;
        }
        // Only the splash image is handled here. It receives this listener only when
        // loadSplashImage shows a network image.
        if (v.getId() == R.id.splash_image) {
            if (!ActivityUtils.isActivityFinished(activity)) {
                String type = PreferenceUtils.getString(activity, "splash_type", "");
                String action = PreferenceUtils.getString(activity, "splash_action", "");
                // A tap does nothing unless both splash_type and splash_action are stored. In that
                // case the next screen receives the splash title, type, action and args so it can
                // act on the tapped splash.
                if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(action)) {
                    if (!backToFront) {
                        startActivity(getNextIntent()
                                .putExtra("needPreload", !needPreload)
                                .putExtra("splash_title", PreferenceUtils.getString(activity, "splash_title", ""))
                                .putExtra("splash_type", PreferenceUtils.getString(activity, "splash_type", ""))
                                .putExtra("splash_action", PreferenceUtils.getString(activity, "splash_action", ""))
                                .putExtra("splash_args", PreferenceUtils.getString(activity, "splash_args", ""))
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        );
                    }
                    // Disposing the tick loop before finishing stops it from starting a second
                    // navigation.
                    if (subscription != null && !subscription.isDisposed()) {
                        subscription.dispose();
                    }
                    finishWithTransition(R.anim.easy_fade_in, R.anim.easy_hold);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        //空实现，防止返回可以跳转
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the system only brought an existing task to the front, this instance finishes at
        // once with hold animations. It returns before any layout, channel or signature work.
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finishWithTransition(R.anim.easy_hold, R.anim.easy_hold);
            return;
        }
        // For the channel in UMENG_CHANNEL metadata tested here, the splash shows for at least 2
        // ticks and skips the preload fetch and token login. showAd also returns early for this
        // channel.
        if ("google".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity, "UMENG_CHANNEL"))) {
            minShowSeconds = 2;
            needPreload = false;
            // A stored last_ver_code of "0", which is also the default when nothing is stored, is
            // treated as a first install.
            if (Integer.parseInt(PreferenceUtils.getString(activity, "last_ver_code", "0")) == 0) {
                //首次安装的时候，直接打开广告
                PreferenceUtils.putString(activity, "show_ad", "1");
            }
        }
        // backToFront stays false when the extra is absent.
        backToFront = ExtrasReader.getBooleanFromIntent(getIntent(), "isAppBackToFront", false);
        //判断签名是否正常
        String certSha1 = CertUtil.getCertSha1(activity);
        String appSignature = LocalizedStrings.getLocalizedString(activity, "app_signature");
        // Non-debuggable builds finish when the signing certificate SHA-1 differs from the
        // decrypted app_signature value. Debuggable builds skip this check.
        if (!PackageUtils.isAppDebuggable(activity) && !TextUtils.equals(certSha1, EasyJinUtils.aesDecrypt(appSignature))) {
            finish();
        }
        setContentView(R.layout.splash_activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the tick loop so that it cannot navigate from a destroyed activity.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing this holds the tick loop's exit until the screen resumes again.
        resumed = false;
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    /**
     * Draws the logo and image from stored settings, sets the tool key cookie, and counts app
     * opens. It then starts the tick loop and runs the login or placeholder chain that picks ad or
     * image and sets preloadDone.
     */
    public void startCountdown() {
        loadSplashLogo();
        loadSplashImage();
        // The toolKey cookie for the base URL is set only when a tool key is stored.
        if (!TextUtils.isEmpty(AlimamaUtils.getToolKey(activity))) {
            EasyHttpCookie.setCookie(activity, AppStatus.getBaseUrl(activity), "toolKey", AlimamaUtils.getToolKey(activity));
        }
        // app_open_times counts calls to this method, starting from 0 when unset.
        PreferenceUtils.putInt(activity, "app_open_times", PreferenceUtils.getInt(activity, "app_open_times", 0) + 1);
        // defer re-runs the supplier on each repeat. The supplier sleeps one second on an io
        // thread, increments elapsedSeconds and emits it, so the stream emits 1, 2, 3 and onward
        // until it is disposed.
        subscription = Observable.defer(new io.reactivex.rxjava3.functions.Supplier<ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> get() throws Throwable {
                        Thread.sleep(1000);
                        elapsedSeconds++;
                        return Observable.just(elapsedSeconds);
                    }
                })
                .subscribeOn(Schedulers.io())
                .repeat()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer time) throws Throwable {
                        // The exit needs all of these: at least minShowSeconds ticks, resumed, and
                        // one of preloadDone, no network, or maxWaitSeconds reached. With the
                        // defaults 3 and 10, a finished preload exits at tick 3, while a preload
                        // still running on a connected network exits at tick 10.
                        if (time >= minShowSeconds
                                && resumed
                                && (preloadDone || !NetworkUtils.isNetworkConnected(activity) || time.intValue() >= maxWaitSeconds)
                                && !ActivityUtils.isActivityFinished(activity)) {
                            if (!backToFront) {
                                startActivity(getNextIntent()
                                        .putExtra("needPreload", !needPreload)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                );
                            }
                            if (subscription != null && !subscription.isDisposed()) {
                                subscription.dispose();
                            }
                            finishWithTransition(R.anim.easy_fade_in, R.anim.easy_hold);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Any error in the tick loop takes the same exit at once, without the
                        // minimum-time, resumed and preload checks.
                        if (!ActivityUtils.isActivityFinished(activity)) {
                            if (!backToFront) {
                                startActivity(getNextIntent()
                                        .putExtra("needPreload", !needPreload)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                );
                            }
                            if (subscription != null && !subscription.isDisposed()) {
                                subscription.dispose();
                            }
                            finishWithTransition(R.anim.easy_fade_in, R.anim.easy_hold);
                        }
                    }
                });
        if (needPreload) {
            // Token login only signals completion. Its JsonObject is replaced by a new
            // ListResponse built from (0, "", null, null), so onPreloadResult never sees login
            // data.
            UserApi.tokenLogin(activity)
                    .observeOn(Schedulers.io())
                    .flatMap(new Function<JsonObject, ObservableSource<ListResponse<Preload>>>() {
                        @Override
                        public ObservableSource<ListResponse<Preload>> apply(JsonObject jsonObject) throws Throwable {
                            return Observable.just(new ListResponse<Preload>(0, "", null, null));
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<ListResponse<Preload>>() {
                        @Override
                        public void accept(ListResponse<Preload> preloadListResponse) throws Throwable {
                            // Runs on the main thread because of the observeOn above. It sets up
                            // the logo, then either the ad layout or the static image.
                            onPreloadResult(preloadListResponse);
                            loadSplashLogo();

                            // With ads enabled, the ad container replaces the splash image. Before
                            // showAd runs, the logo's measured height is stored under
                            // splash_logo_view_height, or 0 when the logo is not visible.
                            if (AppStatus.isAdEnabled(activity)) {
                                // 设置开屏广告可见
                                ViewBinder.setVisible(self, R.id.splash_ad_layout, true);
                                // 隐藏开屏图片
                                ViewBinder.setVisible(self, R.id.splash_image, false);
                                // 获取开屏logo高度
                                if (ViewBinder.findView(self, R.id.splash_logo).getVisibility() == View.VISIBLE) {
                                    PreferenceUtils.putInt(activity, "splash_logo_view_height", ViewBinder.findView(self, R.id.splash_logo).getMeasuredHeight());
                                } else {
                                    PreferenceUtils.putInt(activity, "splash_logo_view_height", 0);
                                }
                                showAd();
                            } else {
                                // 隐藏广告布局
                                ViewBinder.setVisible(self, R.id.splash_ad_layout, false);
                                // 显示开屏图片
                                ViewBinder.setVisible(self, R.id.splash_image, true);
                                loadSplashImage();
                            }
                        }
                    }).subscribeOn(Schedulers.io()).doOnNext(new Consumer<ListResponse<Preload>>() {
                        @Override
                        public void accept(ListResponse<Preload> preloadListResponse) throws Throwable {
                            //版本升级处理
                            long oldVer = Integer.parseInt(PreferenceUtils.getString(activity, "last_ver_code", "0"));
                            long newVer = PackageUtils.getVersionCode(activity);
                            // A stored value that is not a number makes parseInt throw. That error
                            // ends the chain, and the error consumer below still sets preloadDone.
                            if (oldVer < newVer) {
                                onVersionUpgrade(oldVer, newVer);
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ListResponse<Preload>>() {
                        @Override
                        public void accept(ListResponse<Preload> preloadListResponse) throws Throwable {
                            // Either outcome marks preloading done, which lets the tick loop exit
                            // before maxWaitSeconds.
                            preloadDone = true;
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            preloadDone = true;
                        }
                    });
        } else {
            // Emits the same placeholder response without logging in, so the ad-or-image setup,
            // the version check and preloadDone still happen.
            Observable.just(new ListResponse<Preload>(0, "", null, null))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<ListResponse<Preload>>() {
                        @Override
                        public void accept(ListResponse<Preload> preloadListResponse) throws Throwable {
                            onPreloadResult(preloadListResponse);
                            loadSplashLogo();

                            if (AppStatus.isAdEnabled(activity)) {
                                // 设置开屏广告可见
                                ViewBinder.setVisible(self, R.id.splash_ad_layout, true);
                                // 隐藏开屏图片
                                ViewBinder.setVisible(self, R.id.splash_image, false);
                                // 获取开屏logo高度
                                if (ViewBinder.findView(self, R.id.splash_logo).getVisibility() == View.VISIBLE) {
                                    PreferenceUtils.putInt(activity, "splash_logo_view_height", ViewBinder.findView(self, R.id.splash_logo).getMeasuredHeight());
                                } else {
                                    PreferenceUtils.putInt(activity, "splash_logo_view_height", 0);
                                }
                                showAd();
                            } else {
                                // 隐藏广告布局
                                ViewBinder.setVisible(self, R.id.splash_ad_layout, false);
                                // 显示开屏图片
                                ViewBinder.setVisible(self, R.id.splash_image, true);
                                loadSplashImage();
                            }
                        }
                    }).subscribeOn(Schedulers.io()).doOnNext(new Consumer<ListResponse<Preload>>() {
                        @Override
                        public void accept(ListResponse<Preload> preloadListResponse) throws Throwable {
                            //版本升级处理
                            long oldVer = Integer.parseInt(PreferenceUtils.getString(activity, "last_ver_code", "0"));
                            long newVer = PackageUtils.getVersionCode(activity);
                            if (oldVer < newVer) {
                                onVersionUpgrade(oldVer, newVer);
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ListResponse<Preload>>() {
                        @Override
                        public void accept(ListResponse<Preload> preloadListResponse) throws Throwable {
                            preloadDone = true;
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            preloadDone = true;
                        }
                    });
        }
    }

    /**
     * Loads the splash ad into splash_ad_layout. Its listener extends the minimum time when the ad
     * loads and provides the exit when the ad closes.
     */
    public void showAd() {
        if ("google".equalsIgnoreCase(PackageUtils.getMetaDataValue(activity, "UMENG_CHANNEL"))) {
            return;
        }
        // google play渠道不显示开屏广告
        AdLoader2 adLoader = new AdLoader2();
        adLoader.loadSplashAdDefault(activity, (ViewGroup) ViewBinder.findView(self, R.id.splash_ad_layout), new AdLoader2.AdEventListener2() {
            @Override
            public void onAdLoaded(String s) {
                // For example, an ad loaded at tick 1 sets minShowSeconds to 5.
                minShowSeconds = elapsedSeconds + 4; //如果广告加载完毕，需要至少展示4秒广告
            }

            @Override
            public void onAdFailed(String s, int i1, String s1) {
                // A failed ad is only logged. The tick loop still exits by its normal rules.
                AppLog.logDebug("onAdFailed " + s + " " + i1 + " " + s1);
            }

            @Override
            public void onAdClosed(String s) {
                // Closing the ad exits immediately, even before minShowSeconds is reached.
                if (!backToFront) {
                    startActivity(getNextIntent()
                            .putExtra("needPreload", !needPreload)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    );
                }
                if (subscription != null && !subscription.isDisposed()) {
                    subscription.dispose();
                }
                finishWithTransition(R.anim.easy_fade_in, R.anim.easy_hold);
            }

            @Override
            public void onAdClicked(String s) {
                // This and the remaining callbacks forward their events to AdEventDispatcher with
                // this listener as the source. An opened ad is also reported as a click.
                AdEventDispatcher.dispatchClicked(this, s);
            }

            @Override
            public void onAdStarted(String s) {
                AdEventDispatcher.dispatchRendered(this, s);
            }

            @Override
            public void onRenderSuccess(String s, View view) {
                AdEventDispatcher.dispatchNativeView(this, s, view);
            }

            @Override
            public void onAdOpened(String s) {
                AdEventDispatcher.dispatchClicked(this, s);
            }

            @Override
            public void onReward(String s, String s1, float v) {
                AdEventDispatcher.dispatchReward(this, s, s1, v);
            }
        });
    }

    public void loadSplashImage() {
        // A setting under splash_image_ plus the channel overrides splash_image. For example,
        // channel "abc" reads splash_image_abc first.
        ImageView imageView = ViewBinder.findView(self, R.id.splash_image);
        if (imageView != null) {
            String splashimage = PreferenceUtils.getString(activity, "splash_image", "");
            String splashimage_channel = PreferenceUtils.getString(activity, "splash_image_" + PackageUtils.getMetaDataValue(activity, "UMENG_CHANNEL"), "");
            if (!TextUtils.isEmpty(splashimage_channel)) {
                splashimage = splashimage_channel;
            }
            // Only a network URL makes the image clickable. With no stored value, a drawable named
            // splash_image is shown without a click handler. A stored value that is not a network
            // URL, or an absent drawable, clears the image.
            if (!TextUtils.isEmpty(splashimage) && URLUtil.isNetworkUrl(splashimage)) {
                imageView.setOnClickListener(this);
                ImageLoader.with(activity)
                        .load(splashimage)
                        .centerCrop()
                        .into(imageView);
            } else if (TextUtils.isEmpty(splashimage) && ResUtils.getDrawableId(activity, "splash_image") > 0) {
                imageView.setOnClickListener(null);
                ImageLoader.with(activity)
                        .load(ResUtils.getDrawableId(activity, "splash_image"))
                        .centerCrop()
                        .into(imageView);
            } else {
                imageView.setOnClickListener(null);
                imageView.setImageDrawable(null);
            }
        }
    }

    public void loadSplashLogo() {
        ImageView logoImageView = ViewBinder.findView(self, R.id.splash_logo);
        if (logoImageView != null) {
            String logo1icon = PreferenceUtils.getString(activity, "splash_logo", "");
            // Uses the same override rule as the splash image, with a splash_logo_ key plus the
            // channel taking precedence over splash_logo.
            String logo1icon_channel = PreferenceUtils.getString(activity, "splash_logo_" + PackageUtils.getMetaDataValue(activity, "UMENG_CHANNEL"), "");
            if (!TextUtils.isEmpty(logo1icon_channel)) {
                logo1icon = logo1icon_channel;
            }
            // A network URL or, with no stored value, a splash_logo drawable makes the logo
            // visible and fits it centered.
            if (!TextUtils.isEmpty(logo1icon) && URLUtil.isNetworkUrl(logo1icon)) {
                logoImageView.setVisibility(View.VISIBLE);
                ImageLoader.with(activity)
                        .load(logo1icon)
                        .fitCenter()
                        .into(logoImageView);
            } else if (TextUtils.isEmpty(logo1icon) && ResUtils.getDrawableId(activity, "splash_logo") > 0) {
                logoImageView.setVisibility(View.VISIBLE);
                ImageLoader.with(activity)
                        .load(ResUtils.getDrawableId(activity, "splash_logo"))
                        .fitCenter()
                        .into(logoImageView);
            } else {
                // With no usable logo, splash_logo1_layout is made visible and the logo view is
                // set to GONE. A GONE logo makes startCountdown store a height of 0.
                ViewBinder.setVisible(self, R.id.splash_logo1_layout, true);
                logoImageView.setVisibility(View.GONE);
                logoImageView.setImageDrawable(null);
            }
        }
    }
}
