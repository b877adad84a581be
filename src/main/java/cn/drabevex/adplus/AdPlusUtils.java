/*
 * Static helpers that drive ad display from string resources and stored preferences. Ad unit IDs,
 * app IDs and platform weights are read as localized strings keyed by ad type and platform, and
 * selectAdPlatformWeighted combines them with SDK class checks to pick a platform at random.
 * Preference counters throttle ads per day and by call interval. View helpers add, swap and hide
 * ad content inside container ViewGroups. Dialog helpers post loading or dismiss actions to the
 * main thread and offer a VIP upgrade dialog or view in place of ads.
 */
package cn.drabevex.adplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.ClassChecker;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.location.DeviceUtils;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class AdPlusUtils {

    /**
     * Makes the container visible and overlays a 20dp square close icon in its top-right corner;
     * clicking it reports onAdClosed with an empty platform. Only FrameLayout and RelativeLayout
     * containers get the icon (4dp and 5dp margins respectively). Any other ViewGroup is made
     * visible with no button, and a null container is ignored.
     */
    public static void addCloseButton(ViewGroup adContainer, AdLoader2.AdListener2 listener) {
        if(adContainer != null) {
            adContainer.setVisibility(View.VISIBLE);
            final ImageView closeView = new ImageView(adContainer.getContext());
            closeView.setImageResource(R.drawable.ic_delete1);
            closeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            closeView.setPadding(0, 0, 0, 0);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onAdClosed("");
                    }
                }
            });
            if(adContainer instanceof FrameLayout) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DimenUtils.dpToPx(adContainer.getContext(), 20), DimenUtils.dpToPx(adContainer.getContext(), 20));
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.topMargin = DimenUtils.dpToPx(adContainer.getContext(), 4);
                lp.rightMargin = DimenUtils.dpToPx(adContainer.getContext(), 4);
                adContainer.addView(closeView, lp);
            }
            if(adContainer instanceof RelativeLayout) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DimenUtils.dpToPx(adContainer.getContext(), 20), DimenUtils.dpToPx(adContainer.getContext(), 20));
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.topMargin = DimenUtils.dpToPx(adContainer.getContext(), 5);
                lp.rightMargin = DimenUtils.dpToPx(adContainer.getContext(), 5);
                adContainer.addView(closeView, lp);
            }
        }
    }

    /**
     * Counts a call against today's bucket and reports whether the limit was already exceeded
     * before this call. The preference key embeds the date, so each day starts again from 0. The
     * counter is incremented on every call, including calls that return true. Example with adLimit
     * 3: the stored values 0, 1, 2 and 3 give false, and the fifth call of the day reads 4 and
     * gets true.
     */
    public static boolean checkAndCountDailyAd(Context context, int adLimit) {
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        int num = PreferenceUtils.getInt(context, "ad_plus_ad_limit_for_day_use_"+ today, 0);
        PreferenceUtils.putInt(context, "ad_plus_ad_limit_for_day_use_"+ today, num + 1);
        return num > adLimit;
    }

    /**
     * Returns whether this call falls on the allowed slot of a repeating cycle. The call counter
     * is incremented before the check, so every call advances the cycle.
     */
    public static boolean checkAdInterval(Context context, int adInterval) {
        int adIntervalResidue = PreferenceUtils.getInt(context, "ad_plus_ad_interval_residue", 0);
        int adIntervalNumber = PreferenceUtils.getInt(context, "ad_plus_ad_interval_number", 0);
        PreferenceUtils.putInt(context, "ad_plus_ad_interval_number", adIntervalNumber + 1);
        // only every adInterval-th call, at the stored residue, allows an ad
        if(adInterval > 1 && adIntervalResidue != (adIntervalNumber % adInterval)) {
            return false;
        }
        return true;
    }

    /**
     * Builds a listener that forwards each ad lifecycle event to AdEventDispatcher, passing itself
     * as the source. Callers of different ad types can share one dispatch path this way.
     */
    public static AdLoader2.AdListener2 createAdCallback() {
        return new AdLoader2.AdListener2() {
            @Override
            public void onAdLoaded(String platform) {
                AdEventDispatcher.dispatchLoaded(this, platform);
            }

            @Override
            public void onAdStarted(String platform) {
                AdEventDispatcher.dispatchRendered(this, platform);
            }

            @Override
            public void onAdOpened(String platform) {
                AdEventDispatcher.dispatchExposed(this, platform);
            }

            @Override
            public void onAdClosed(String platform) {
                AdEventDispatcher.dispatchClosed(this, platform);
            }

            @Override
            public void onAdFailed(String platform, int errorCode, String message) {
                AdEventDispatcher.dispatchError(this, platform, errorCode, message);
            }

            @Override
            public void onAdClicked(String platform) {
                AdEventDispatcher.dispatchClicked(this, platform);
            }

            @Override
            public void onReward(String platform, String rewardType, float rewardAmount) {
                AdEventDispatcher.dispatchReward(this, platform, rewardType, rewardAmount);
            }

            @Override
            public void onRenderSuccess(String platform, View contentView) {
                AdEventDispatcher.dispatchNativeView(this, platform, contentView);
            }
        };
    }

    /**
     * Prefers a weight string specific to the ad type and falls back to the generic
     * ad_plus_ad_percent key when that one is empty.
     */
    public static String getAdPercent(Context c, String adType) {
        String adPercent = LocalizedStrings.getLocalizedString(c, "ad_plus_ad_percent_" + adType);

        if(!TextUtils.isEmpty(adPercent)) {
            return adPercent;
        }
        return LocalizedStrings.getLocalizedString(c, "ad_plus_ad_percent");
    }

    /**
     * The platform name is appended as given, so the key's case follows the caller;
     * selectAdPlatformWeighted passes upper-case names.
     */
    public static String
    getAppId(Context c, String adPlatform) {
        return LocalizedStrings.getLocalizedString(c, "ad_plus_app_id_" + adPlatform);
    }

    /**
     * Looks up the type-specific key first and then the platform-only key. For example, adType
     * "home" with platform "GDT" tries ad_plus_banner_id_home_GDT, then ad_plus_banner_id_GDT. An
     * empty or null adType goes straight to the fallback.
     */
    public static String getBannerId(Context c, String adType, String adPlatform) {
        if(!TextUtils.isEmpty(adType)) {
            String adId = LocalizedStrings.getLocalizedString(c, "ad_plus_banner_id_"+ adType + "_" + adPlatform);
            if(!TextUtils.isEmpty(adId)) {
                return adId;
            }
        }
        return LocalizedStrings.getLocalizedString(c, "ad_plus_banner_id_" + adPlatform);
    }

    /**
     * Same two-step lookup as getBannerId, using the ad_plus_interstitial_full_id_ prefix.
     */
    public static String getInterstitialFullId(Context c, String adType, String adPlatform) {
        if(!TextUtils.isEmpty(adType)) {
            String adId = LocalizedStrings.getLocalizedString(c, "ad_plus_interstitial_full_id_" + adType+ "_" + adPlatform);
            if(!TextUtils.isEmpty(adId)) {
                return adId;
            }
        }
        return LocalizedStrings.getLocalizedString(c, "ad_plus_interstitial_full_id_" + adPlatform);
    }

    /**
     * Same two-step lookup as getBannerId, using the ad_plus_interstitial_id_ prefix.
     */
    public static String getInterstitialId(Context c, String adType, String adPlatform) {
        if(!TextUtils.isEmpty(adType)) {
            String adId = LocalizedStrings.getLocalizedString(c, "ad_plus_interstitial_id_"+ adType + "_" + adPlatform);
            if(!TextUtils.isEmpty(adId)) {
                return adId;
            }
        }
        return LocalizedStrings.getLocalizedString(c, "ad_plus_interstitial_id_" + adPlatform);
    }

    /**
     * Same two-step lookup as getBannerId, using the ad_plus_native_id_ prefix.
     */
    public static String getNativeId(Context c, String adType, String adPlatform) {
        if(!TextUtils.isEmpty(adType)) {
            String adId = LocalizedStrings.getLocalizedString(c, "ad_plus_native_id_"+ adType + "_" + adPlatform);
            if(!TextUtils.isEmpty(adId)) {
                return adId;
            }
        }
        return LocalizedStrings.getLocalizedString(c, "ad_plus_native_id_" + adPlatform);
    }

    /**
     * Same two-step lookup as getBannerId, using the ad_plus_reward_id_ prefix.
     */
    public static String getRewardId(Context c, String adType, String adPlatform) {
        if(!TextUtils.isEmpty(adType)) {
            String adId = LocalizedStrings.getLocalizedString(c, "ad_plus_reward_id_"+ adType + "_" + adPlatform);
            if(!TextUtils.isEmpty(adId)) {
                return adId;
            }
        }
        return LocalizedStrings.getLocalizedString(c, "ad_plus_reward_id_" + adPlatform);
    }

    /**
     * Same two-step lookup as getBannerId, using the ad_plus_splash_id_ prefix.
     */
    public static String getSplashId(Context c, String adType, String adPlatform) {
        if(!TextUtils.isEmpty(adType)) {
            String adId = LocalizedStrings.getLocalizedString(c, "ad_plus_splash_id_"+ adType + "_" + adPlatform);
            if(!TextUtils.isEmpty(adId)) {
                return adId;
            }
        }
        return LocalizedStrings.getLocalizedString(c, "ad_plus_splash_id_" + adPlatform);
    }

    /**
     * Removes all children as well as hiding the group, so a later showViewInGroup starts from an
     * empty container.
     */
    public static void hideViewGroup(ViewGroup v) {
        if(v != null) {
            v.setVisibility(View.GONE);
            v.removeAllViews();
        }
    }

    public static boolean isAdDebugEnabled(Activity c) {
        return PreferenceUtils.getBoolean(c, "ad_plus_debug_enable", false);
    }

    /**
     * Matches the four recognised platform names case-insensitively. Each counts as available only
     * when a marker class from its SDK can be found at runtime. Any other name, including the
     * shortened "A" and "H" produced in selectAdPlatformWeighted, returns false.
     */
    public static boolean isAdSdkAvailable(String adPlatform) {
        if("CSJ".equalsIgnoreCase(adPlatform)) {
            if(ClassChecker.isClassPresent("com.bytedance.sdk.openadsdk.TTAdSdk")) {
                return true;
            }
        }
        if("GDT".equalsIgnoreCase(adPlatform)) {
            if(ClassChecker.isClassPresent("com.qq.e.ads.splash.SplashAD")) {
                return true;
            }
        }
        if("HUAWEI".equalsIgnoreCase(adPlatform)) {
            if(ClassChecker.isClassPresent("com.huawei.hms.ads.HwAds")) {
                return true;
            }
        }
        if("ADMOB".equalsIgnoreCase(adPlatform)) {
            if(ClassChecker.isClassPresent("com.google.android.gms.ads.MobileAds")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the daily limit from preferences, defaulting to 3, and delegates to
     * checkAndCountDailyAd, so each call also consumes one count.
     */
    public static boolean isDailyAdLimitReached(Context context) {
        int adLimit = PreferenceUtils.getInt(context, "ad_plus_ad_limit_for_day", 3);
        return checkAndCountDailyAd(context, adLimit);
    }

    public static String selectAdPlatform(Context c, String adType) {
        return selectAdPlatformWeighted(c, adType, new ArrayList<>());
    }

    /**
     * Excludes a single platform. The comparison in selectAdPlatformWeighted is case-sensitive
     * against upper-cased names, so n must be upper case to take effect.
     */
    public static String selectAdPlatformExcluding(Context c, String adType, String n) {
        List<String> excludes = new ArrayList<>();
        excludes.add(n);
        return selectAdPlatformWeighted(c, adType, excludes);
    }

    /**
     * Despite its name, the list parameter holds platforms to exclude. Null is treated as an empty
     * list.
     */
    public static String selectAdPlatformWeighted(Context c, String adType, List<String> platforms) {
        if(platforms == null) {
            platforms = new ArrayList<>();
        }
        // The weight string is a semicolon-separated list of NAME:weight pairs and is upper-cased
        // before parsing. Exclusion and app-ID lookups therefore use upper-case names.
        String adPercent = getAdPercent(c, adType).toUpperCase(Locale.US);
        String googleChannel = PackageUtils.getMetaDataValue(c, "UMENG_CHANNEL");
        // When the UMENG_CHANNEL manifest metadata equals "google", the configured weights are
        // replaced by a single ADMOB entry with weight 100.
        if("google".equalsIgnoreCase(googleChannel)) {
            adPercent = "ADMOB:100";
        }else {
            // renamed entries no longer match a known platform
            adPercent = adPercent.replace("ADMOB", "A");
            // On a non-Huawei device the HUAWEI entry is renamed too, which drops it from
            // selection.
            if (!DeviceUtils.isHuaweiDevice()) {
                adPercent = adPercent.replace("HUAWEI", "H");
            }
        }
        if (!TextUtils.isEmpty(adPercent)) {
            AppLog.logVerbose(adPercent);
            String[] ps = adPercent.split(";");

            List<String> ads = new ArrayList<>();
            List<String> adPlatforms = new ArrayList<>();
            // Segments without a colon are discarded. A segment with a colon but a non-numeric
            // weight makes Integer.parseInt throw NumberFormatException below.
            for(String p : ps) {
                if(p.contains(":")) {
                    ads.add(p);
                }
            }
            int total = 0;
            for(String p : ads) {
                String [] aps = p.split(":");
                // A platform is skipped when excluded, when it has no app ID, or when its SDK
                // classes are missing. Only the remaining entries contribute weight to total.
                if(platforms.contains(aps[0])) {
                    AppLog.logVerbose(aps[0] + " is exclued ");
                    continue;
                }
                if(TextUtils.isEmpty(getAppId(c, aps[0]))) {
                    AppLog.logVerbose(aps[0] + " appid is null");
                    continue;
                }
                if(!isAdSdkAvailable(aps[0])) {
                    AppLog.logVerbose(aps[0] + " not exist");
                    continue;
                }
                adPlatforms.add(p);
                total += Integer.parseInt(aps[1]);
            }
            // pick a platform with a probability proportional to its weight
            if(total > 0) {
                // The cumulative sum is rebuilt from zero for each candidate, and the first index
                // whose sum exceeds rval wins. Example "GDT:30;CSJ:70" with both eligible: total
                // is 100, rval below 30 returns GDT, and 30–99 returns CSJ. A weight of 0 can
                // never be picked.
                Random r = new Random();
                int rval = r.nextInt(total);
                for(int i=0;i<adPlatforms.size();i++) {
                    int sum = 0;
                    for(int j=0;j<=i;j++) {
                        String[] ajs = adPlatforms.get(j).split(":");
                        sum+= Integer.parseInt(ajs[1]);
                    }
                    if(rval < sum) {
                        String[] aps = adPlatforms.get(i).split(":");
                        return aps[0];
                    }
                }
            }
        }
        // An empty string means no platform qualified or the total weight was not positive.
        return "";
    }

    /**
     * Builds a query string in which appId fills the adBaseType field and amount is rendered with
     * %s, so 10f becomes "10.0". userId is empty when UserManager has no user. String.format uses
     * the default locale.
     */
    public static String buildRewardQuery(Activity a, String appId, String type, float amount) {
        return String.format("adBaseType=%s&rewardType=%s&rewardAmount=%s&userId=%s", appId, type, amount, UserManager.getUser(a, false) != null ? UserManager.getUser(a, false).getUserId() : "");
    }

    /**
     * Always makes the group visible, even when cv is null and nothing is added.
     */
    public static void showViewInGroup(ViewGroup v, View cv) {
        if(v != null) {
            v.setVisibility(View.VISIBLE);
            if(cv != null) {
                v.addView(cv);
            }
        }
    }

    @SuppressLint("CheckResult")
    public static void showLoadingDialogIfNeeded(final Activity c, boolean force) {
        if(force) {
            return;
        }
        if(c instanceof EasyActivity) {
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer i) throws Throwable {
                    LoadingDialogFragment.newInstance().setTextId(R.string.tips_video_ad_loading).showDialog((EasyActivity) c);
                }
            });
        }
    }
    /**
     * Calls showLoadingDialogIfNeeded with force false, so the dialog is shown for EasyActivity
     * hosts.
     */
    public static void showLoadingDialog(Activity c) {
        showLoadingDialogIfNeeded(c, false);
    }

    /**
     * Logs only when the debug flag written by setAdDebugEnabled is on.
     */
    public static void logAdDebug(Activity c, String tag) {
        if(AdPlusUtils.isAdDebugEnabled(c)) {
            AppLog.logDebug("AdPlus "+ tag);
        }
    }

    @SuppressLint("CheckResult")
    public static void showBaseAdDialog(Activity c) {
        if(c instanceof EasyActivity) {
            Observable.just(1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer i) throws Throwable {
                    AppCompatBaseDialogFragment.dismissDialog((EasyActivity)c);
                }
            });
        }
    }

    /**
     * Reads the interval from preferences, defaulting to 2, which allows every other call, and
     * advances the shared call counter.
     */
    public static boolean shouldShowAdByInterval(Context context) {
        int adInterval = PreferenceUtils.getInt(context, "ad_plus_ad_interval", 2);
        return checkAdInterval(context, adInterval);
    }

    /**
     * With checkLimit true, the daily counter is consumed first, and the dialog is attempted only
     * once isDailyAdLimitReached reports true.
     */
    public static boolean showFreeDayVipDialog(Activity c, boolean checkLimit) {
        if(checkLimit && !isDailyAdLimitReached(c)) {
            return false;
        }
        return showVipGetDialog(c, R.string.user_vip_get_tip, R.string.user_vip_dialog_text_free_for_day,
                R.string.user_vip_dialog_button1, R.string.user_vip_dialog_button2);
    }

    public static boolean showFreeFunctionVipDialog(Activity c) {
        return showVipGetDialog(c, R.string.user_vip_get_tip, R.string.user_vip_dialog_text_free_for_function,
                R.string.user_vip_dialog_button1, R.string.user_vip_dialog_button2);
    }

    /**
     * Four guards must all pass before the dialog is shown: the ad_plus_show_free_dialog string
     * must be exactly "1", the activity must not be finished, the VIP feature must be enabled, and
     * the user must not already be VIP. It returns true only when the dialog was actually shown.
     */
    public static boolean showVipGetDialog(final Activity c, int title, int content, int button1, int button2) {
        if(!TextUtils.equals(LocalizedStrings.getLocalizedString(c, "ad_plus_show_free_dialog"), "1")) {
            return false;
        }
        if(ActivityUtils.isActivityFinished(c)) {
            return false;
        }
        if(!AppStatus.isVipFeatureEnabled(c)) {
            return false;
        }
        if(UserManager.isVip(c)) {
            return false;
        }
        if(c instanceof EasyActivity) {
            EasyActivity c2 = (EasyActivity)c;
            // Any open base dialog is dismissed first, so this alert does not stack on a loading
            // dialog. The positive button opens the VIP info screen with cacheOnly=0, and the
            // negative button only closes.
            AppCompatBaseDialogFragment.dismissDialog(c2);
            EasyAlertDialogFragment.newInstance().setTitleId(title).
                    setContentId(content).
                    setPositiveTextId(button1, new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            EasyTypeAction.startTypeActionWithArgs(c, "", "class", "cn.drabevex.android.user.UserVipInfoActivity", "cacheOnly=0");
                        }
                    }).setNegativeTextId(button2, new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                        }
                    }).showDialog(c2);
            return true;
        }
        return false;
    }

    /**
     * Replaces the group's contents with a VIP offer view unless the group is null or the VIP
     * feature is hidden. The ad-view button opens the VIP screen with cacheOnly=0. The buy button
     * passes the user_vip_exchange_enable string as canExchangeVip.
     */
    public static void addVipGetView(Activity c, ViewGroup v) {
        if(v == null) {
            return ;
        }
        if(AppStatus.isVipFeatureHidden(c)) {
            return ;
        }
        // Inflating with attachToRoot false lets the view pick up the group's layout params
        // without being added. The hideViewGroup then showViewInGroup sequence below clears the
        // old children before adding this one.
        View cv = LayoutInflater.from(c).inflate(R.layout.ad_plus_vip_get_layout, v, false);
        ViewBinder.setOnClickListener(cv, R.id.ad_plus_vip_get_view_ad, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyTypeAction.startTypeActionWithArgs(c, "", "class", "cn.drabevex.android.user.UserVipInfoActivity", "cacheOnly=0");
            }
        });
        ViewBinder.setOnClickListener(cv, R.id.ad_plus_vip_get_buy, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyTypeAction.startTypeActionWithArgs(c, "", "class", "cn.drabevex.android.user.UserVipInfoActivity", "canExchangeVip="+ LocalizedStrings.getLocalizedString(c, "user_vip_exchange_enable"));
            }
        });

        hideViewGroup(v);
        showViewInGroup(v, cv);
    }

    /**
     * Stores the flag that isAdDebugEnabled and logAdDebug read.
     */
    public static void setAdDebugEnabled(Activity c, boolean debug) {
        PreferenceUtils.putBoolean(c, "ad_plus_debug_enable", debug);
    }
}
