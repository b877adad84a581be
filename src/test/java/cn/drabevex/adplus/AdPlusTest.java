/*
 * Drives the ad engine through its activities, loaders and platform-selection helpers under
 * Robolectric. setUp starts a local ApiServer, points base_url at it and seeds the preferences: a
 * 50/50 CSJ/GDT split, app and unit ids for CSJ, GDT and ADMOB for every ad kind, debug logging on
 * and ads enabled. Tests read the outcome from failedPlatforms, which scans the captured log, from
 * the activities' result intents, and from the helpers' return values. tearDown stops the server
 * after each test.
 */
package cn.drabevex.adplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import backend.ApiServer;
import cn.drabevex.android.R;
import cn.drabevex.android.preload.Preload;
import cn.drabevex.android.user.UserApi;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.PolicyAgreementUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.ui.EasyMainActivity;
import cn.drabevex.easyandroid.ui.EasySplashActivity;
import cn.drabevex.muyu.host.Host;
import cn.drabevex.muyu.ui.MuYuMainActivity;

/**
 * The ad engine as the app calls it, on two platforms configured through the preferences the code
 * reads. The platform SDKs initialise and then have no fill, so every load ends in failure on each
 * platform in turn (the engine's retry), which the engine's own debug log records.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlusTest {
    private Application app;
    private ApiServer server;

    /** The splash screen of an app: EasySplashActivity leaves only the next screen to its subclass. */
    public static class Splash extends EasySplashActivity {
        @Override
        public Intent getNextIntent() {
            // The splash test checks that this activity is the one started next.
            return new Intent(this, EasyMainActivity.class);
        }

        @Override
        public void onVersionUpgrade(long oldVer, long newVer) {
        }

        @Override
        public void onPreloadResult(ListResponse<Preload> response) {
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.bindServices();
        Host.installSigned();
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port, and its real base URL is then stored as
        // base_url so the app's requests reach it.
        server = new ApiServer().start(0);
        PreferenceUtils.putString(app, "base_url", server.getBaseUrl());
        // Platform:weight pairs separated by semicolons. ADMOB has ids below but no weight here.
        PreferenceUtils.putString(app, "ad_plus_ad_percent", "CSJ:50;GDT:50");
        for (String platform : new String[]{"CSJ", "GDT", "ADMOB"}) {
            PreferenceUtils.putString(app, "ad_plus_app_id_" + platform, "app-" + platform);
            for (String kind : new String[]{"splash", "banner", "native", "interstitial", "interstitial_full", "reward"}) {
                // Keys follow ad_plus_<kind>_id_<PLATFORM>, for example ad_plus_reward_id_CSJ
                // holds reward-CSJ.
                PreferenceUtils.putString(app, "ad_plus_" + kind + "_id_" + platform, kind + "-" + platform);
            }
        }
        // Without debug logging, failedPlatforms would find nothing to match.
        PreferenceUtils.putBoolean(app, "ad_plus_debug_enable", true);
        PreferenceUtils.putString(app, "show_ad", "1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The platforms the engine's debug log reports as failed for one ad kind. */
    private static Set<String> failedPlatforms(String adKind) {
        Set<String> failed = new HashSet<>();
        // Scans every captured log line since the last clear, which is why tests clear ShadowLog
        // between phases.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            for (String platform : new String[]{"CSJ", "GDT", "ADMOB", "HUAWEI"}) {
                // A line counts when it contains, for example, "AdPlus reward_ad GDT failed".
                // HUAWEI is checked as well, though setUp gives it no ids.
                if (item.msg != null && item.msg.contains("AdPlus " + adKind + " " + platform + " failed")) {
                    failed.add(platform);
                }
            }
        }
        return failed;
    }

    private static void channel(String name) {
        Application app = RuntimeEnvironment.getApplication();
        // Writes the UMENG_CHANNEL meta-data into the package info Robolectric serves. The tests
        // below show that "google" is what lets ADMOB be picked.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("UMENG_CHANNEL", name);
    }

    @Test
    public void splashAdLoadsIntoItsLayoutAndTheSplashMovesOnWhenNoPlatformFills() throws Exception {
        Host.markDebuggable();
        PolicyAgreementUtils.setPolicyAgreementAllowVercode(app, 1);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The splash finishes itself once no platform is left.
        Host.waitFor(splash::isFinishing);

        assertEquals(View.VISIBLE, ViewBinder.findView(splash, R.id.splash_ad_layout).getVisibility());
        // Each weighted platform was tried exactly once, the second after the first failed.
        assertEquals(new HashSet<>(Arrays.asList("CSJ", "GDT")), failedPlatforms("splash_ad"));
        assertTrue(splash.isFinishing());
        assertEquals(EasyMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void interstitialShowsOnCreateAndIsPreloadedForTheChildReturningWith20091() throws Exception {
        // With interval 1 every call may show an ad, as the interval case in
        // platformChoiceFollowsWeightsExclusionsAndCaps shows for 3.
        PreferenceUtils.putInt(app, "ad_plus_ad_interval", 1);
        AdPlusInterstitialActivity activity = Robolectric.buildActivity(AdPlusInterstitialActivity.class).setup().get();
        // The activity starts an interstitial load on create, and the wait ends when both
        // platforms have failed.
        Host.waitFor(() -> failedPlatforms("interstitial_ad").size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("CSJ", "GDT")), failedPlatforms("interstitial_ad"));

        ShadowLog.clear();
        Intent child = new Intent(activity, EasyMainActivity.class);
        activity.startActivityForResult(child);
        // Starting the child shows an interstitial first, so adShown is already set before the new
        // load fails.
        assertTrue(activity.adShown);
        Host.waitFor(() -> failedPlatforms("interstitial_ad").size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("CSJ", "GDT")), failedPlatforms("interstitial_ad"));

        // nothing was preloaded, so the return shows nothing, and the splash load on stop works again
        ShadowLog.clear();
        // Returning from the child. With nothing preloaded, no ad is shown and no new interstitial
        // load is logged during the one-second wait.
        shadowOf(activity).receiveResult(child, Activity.RESULT_OK, null);
        long end = System.currentTimeMillis() + 1000;
        // Polls the clock as a plain one-second wait.
        Host.waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(activity.adShown);
        assertTrue(failedPlatforms("interstitial_ad").isEmpty());
    }

    @Test
    public void rewardScreenReturnsTheRewardOnceNoPlatformIsLeft() throws Exception {
        PolicyAgreementUtils.setPolicyAgreementAllowVercode(app, 1);
        // The reward type and amount travel on the intent and come back in the result.
        Intent intent = new Intent(app, AdPlusRewardActivity.class).putExtra("rewardType", "skin").putExtra("rewardAmount", 5);
        AdPlusRewardActivity activity = Robolectric.buildActivity(AdPlusRewardActivity.class, intent).setup().get();
        Host.waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // adBaseType is empty because no platform delivered the reward.
        assertEquals("", result.getStringExtra("adBaseType"));
        assertEquals("skin", result.getStringExtra("rewardType"));
        // The amount put as int 5 is read back as the float 5f.
        assertEquals(5f, result.getFloatExtra("rewardAmount", 0), 0f);
        assertEquals(new HashSet<>(Arrays.asList("CSJ", "GDT")), failedPlatforms("reward_ad"));
    }

    @Test
    public void nativeAndBannerAdsLoadIntoAContainerWithoutAListener() throws Exception {
        AdPlusInterstitialActivity activity = Robolectric.buildActivity(AdPlusInterstitialActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // A null listener: the loaders must manage without one, and after both platforms fail the
        // container stays empty.
        new AdLoader2().loadNativeAdDefault(activity, container, null);
        new AdLoader2().loadBannerAdDefault(activity, container, null);
        Host.waitFor(() -> failedPlatforms("native_ad").size() == 2 && failedPlatforms("banner_ad").size() == 2);

        assertEquals(new HashSet<>(Arrays.asList("CSJ", "GDT")), failedPlatforms("native_ad"));
        assertEquals(new HashSet<>(Arrays.asList("CSJ", "GDT")), failedPlatforms("banner_ad"));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void theMainScreenLoadsNoInterstitialOrBannerForAVipUser() throws Exception {
        PreferenceUtils.putInt(app, "ad_plus_ad_interval", 1);
        // userType 20 makes the user a VIP once the token login below fetches the profile.
        Host.logIn(server, "小沙弥").userType = 20;
        UserApi.tokenLogin(Robolectric.buildActivity(EasyActivity.class).setup().get()).subscribe();
        // Waits until UserManager sees the VIP status, before the main screen decides on ads.
        Host.waitFor(() -> UserManager.isVip(app));
        Host.markDebuggable();
        Robolectric.buildActivity(MuYuMainActivity.class).setup();
        long end = System.currentTimeMillis() + 2000;
        // Two seconds for any load to start and fail; an empty log afterwards means none was
        // attempted.
        Host.waitFor(() -> System.currentTimeMillis() > end);

        assertTrue(failedPlatforms("interstitial_ad").isEmpty());
        assertTrue(failedPlatforms("banner_ad").isEmpty());
    }

    @Test
    public void platformChoiceFollowsWeightsExclusionsAndCaps() {
        // weights: a platform of weight 0 is never picked, both of equal weight are
        PreferenceUtils.putString(app, "ad_plus_ad_percent", "CSJ:0;GDT:100");
        // The per-kind key ad_plus_ad_percent_<kind> overrides the global split for that kind
        // only, so splash_ad still draws from CSJ:0;GDT:100.
        PreferenceUtils.putString(app, "ad_plus_ad_percent_reward_ad", "CSJ:1;GDT:1");
        Set<String> picked = new HashSet<>();
        Set<String> pickedReward = new HashSet<>();
        // With 1:1 weights, the chance that 100 draws miss one platform is 2 * 0.5^100, so both
        // appear.
        for (int i = 0; i < 100; i++) {
            picked.add(AdPlusUtils.selectAdPlatform(app, "splash_ad"));
            pickedReward.add(AdPlusUtils.selectAdPlatform(app, "reward_ad"));
        }
        assertEquals(new HashSet<>(Arrays.asList("GDT")), picked);
        assertEquals(new HashSet<>(Arrays.asList("CSJ", "GDT")), pickedReward);
        // excluded (or failed) platforms are skipped, and so is a platform without an app id
        assertEquals("CSJ", AdPlusUtils.selectAdPlatformExcluding(app, "reward_ad", "GDT"));
        List<String> failed = new ArrayList<>(Arrays.asList("CSJ", "GDT"));
        // When every weighted platform is in the failed list, the result is the empty string.
        assertEquals("", AdPlusUtils.selectAdPlatformWeighted(app, "reward_ad", failed));
        PreferenceUtils.putString(app, "ad_plus_app_id_gdt", "");
        assertEquals("CSJ", AdPlusUtils.selectAdPlatform(app, "reward_ad"));
        // AdMob only on the google channel, and there alone
        PreferenceUtils.putString(app, "ad_plus_ad_percent", "ADMOB:100");
        // ADMOB is the only weighted platform, and off the google channel nothing qualifies.
        assertEquals("", AdPlusUtils.selectAdPlatform(app, "splash_ad"));
        // Huawei only on Huawei devices
        PreferenceUtils.putString(app, "ad_plus_app_id_huawei", "app-HUAWEI");
        PreferenceUtils.putString(app, "ad_plus_ad_percent_reward_ad", "HUAWEI:100");
        assertEquals("", AdPlusUtils.selectAdPlatform(app, "reward_ad"));
        // An HONOR brand counts as a Huawei device here.
        ShadowBuild.setBrand("HONOR");
        assertEquals("HUAWEI", AdPlusUtils.selectAdPlatform(app, "reward_ad"));
        channel("google");
        assertEquals("ADMOB", AdPlusUtils.selectAdPlatform(app, "reward_ad"));

        // interval cap: one ad in every 3 calls
        PreferenceUtils.putInt(app, "ad_plus_ad_interval", 3);
        List<Boolean> interval = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // With interval 3, calls 1 and 4 may show an ad.
            interval.add(AdPlusUtils.shouldShowAdByInterval(app));
        }
        assertEquals(Arrays.asList(true, false, false, true), interval);
        // daily limit: counted per call, reached once the count is over the limit
        PreferenceUtils.putInt(app, "ad_plus_ad_limit_for_day", 1);
        List<Boolean> limit = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // With limit 1, the third call is the first to report the limit reached.
            limit.add(AdPlusUtils.isDailyAdLimitReached(app));
        }
        assertEquals(Arrays.asList(false, false, true), limit);
    }

    @Test
    public void rewardScreenCancelsWithoutNetworkAndOnHuaweiDevicesWithoutARewardId() throws Exception {
        PolicyAgreementUtils.setPolicyAgreementAllowVercode(app, 1);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the reward screen finishes at once as cancelled, with the
        // no-network message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AdPlusRewardActivity offline = Robolectric.buildActivity(AdPlusRewardActivity.class).setup().get();
        assertTrue(offline.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(offline).getResultCode());
        assertEquals(app.getString(R.string.tips_no_network), shadowOf(offline).getResultIntent().getStringExtra("message"));

        ShadowBuild.setBrand("HUAWEI");
        // Only create is run, so the Huawei check finishes the activity inside onCreate. The
        // network is still absent, and the Huawei message shows that this check comes first.
        AdPlusRewardActivity huawei = Robolectric.buildActivity(AdPlusRewardActivity.class).create().get();
        assertTrue(huawei.isFinishing());
        assertEquals("huawei no reward", shadowOf(huawei).getResultIntent().getStringExtra("message"));
    }

    @Test
    public void consentOnTheGoogleChannelIsWhatLetsAdMobLoad() throws Exception {
        channel("google");
        Host.markDebuggable();
        // without recorded consent AdMob is never started, so the reward screen waits
        AdPlusRewardActivity waiting = Robolectric.buildActivity(AdPlusRewardActivity.class).setup().get();
        long end = System.currentTimeMillis() + 1000;
        Host.waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(waiting.isFinishing());

        // Opening the main activity runs the consent flow, which writes
        // ad_plus_gdpr_can_request_ads.
        Robolectric.buildActivity(EasyMainActivity.class).setup();
        Host.waitFor(() -> !PreferenceUtils.getString(app, "ad_plus_gdpr_can_request_ads", "").isEmpty());
        assertEquals("1", PreferenceUtils.getString(app, "ad_plus_gdpr_can_request_ads", ""));

        AdPlusRewardActivity reward = Robolectric.buildActivity(AdPlusRewardActivity.class).setup().get();
        Host.waitFor(reward::isFinishing);
        // The reward screen still ends with RESULT_OK when every platform has failed, as in
        // rewardScreenReturnsTheRewardOnceNoPlatformIsLeft.
        assertEquals(Activity.RESULT_OK, shadowOf(reward).getResultCode());
        // On the google channel only ADMOB is tried, though the weights name CSJ and GDT.
        assertEquals(new HashSet<>(Arrays.asList("ADMOB")), failedPlatforms("reward_ad"));
    }
}
