/*
 * Follows the app from the launcher entry to MuYuMainActivity against a local ApiServer. It covers
 * the check that ends the splash, the privacy dialog and its stored answer, preload values and the
 * clock offset, the update offer, the exit prompt, and the extras that open other screens. setUp
 * calls Host.bindServices and Host.installSigned and points base_url at the server; tests that
 * must get past the splash check call Host.markDebuggable first. Dialogs are found through
 * ShadowDialog's latest dialog, and asynchronous steps are awaited with Host.waitFor before
 * asserting.
 */
package cn.drabevex.muyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ApiServer;
import cn.drabevex.android.R;
import cn.drabevex.android.user.UserVipInfoActivity;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PolicyAgreementUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.muyu.host.Host;

/** The start from the launcher: signature check, privacy agreement, preload, main screen and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.bindServices();
        Host.installSigned();
        server = new ApiServer().start(0);
        app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, "base_url", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static Dialog showingDialog() {
        // Gives null both when no dialog has been shown and when the latest one was dismissed. So
        // waitFor(() -> showingDialog() != null) waits for a dialog that is up now.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static Intent launcher() {
        // Asks the package manager for this package's MAIN/LAUNCHER activity and returns an intent
        // naming it, so a test starts where the launcher would. get(0) throws if the manifest
        // declares no such activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        return launcher.setClassName(RuntimeEnvironment.getApplication(), name);
    }

    /** From the launcher behind the check: answers the privacy dialog and returns the next screen's intent. */
    private Intent answerPrivacyDialog(int button) throws InterruptedException {
        // Without this call the splash finishes on its own and no dialog comes, as the first test
        // shows.
        Host.markDebuggable();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        Host.waitFor(() -> showingDialog() != null);
        showingDialog().findViewById(button).performClick();
        // peekNextStartedActivity leaves the intent queued; getNextStartedActivity then takes it
        // off and returns it.
        Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherStartEndsOnTheSplashWhileTheSignatureCheckIsInForce() throws InterruptedException {
        // No markDebuggable call here, so the check decides the outcome.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        // Half a second of real time, followed by draining the main looper, lets the splash
        // finish. The test passes only if it finished without starting any activity.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void agreeingLeadsToTheMainScreenShowingTheWoodenFish() throws InterruptedException {
        Intent next = answerPrivacyDialog(R.id.easy_dialog_button_positive);
        // Agreeing is stored as 1; declining, in the next test, is stored as 2.
        assertEquals(1, PolicyAgreementUtils.getPolicyAgreementAllowVercode(app));
        assertEquals(MuYuMainActivity.class.getName(), next.getComponent().getClassName());

        MuYuMainActivity main = Robolectric.buildActivity(MuYuMainActivity.class, next).setup().get();
        // Idling the main looper runs the pending work, so the fragment is in main_content before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(cn.drabevex.muyu.R.id.main_content);
        assertTrue(shown instanceof MuYuFragment);
        assertTrue(shown.isVisible());
        assertNotNull(shown.getView().findViewById(cn.drabevex.muyu.R.id.image_muyu));
        // No toast may be shown anywhere on this path.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void decliningStoresTwoAndStillGoesOn() throws InterruptedException {
        Intent next = answerPrivacyDialog(R.id.easy_dialog_button_negative);
        // Declining still leads on to MuYuMainActivity; only the stored answer differs.
        assertEquals(2, PolicyAgreementUtils.getPolicyAgreementAllowVercode(app));
        assertEquals(MuYuMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void preloadValuesAreStoredAndReadBackOverTheBuiltInOnes() throws InterruptedException {
        // Two preload values, and a server clock one hour (3600000 ms) ahead of this machine's.
        server.putPreload("lock_enable", "0");
        server.putPreload("url_agreement", "https://example.org/agreement");
        server.setClockSkew(3600_000);
        Host.markDebuggable();
        Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        // the privacy dialog comes once the preload has answered
        Host.waitFor(() -> showingDialog() != null);

        assertEquals("0", LocalizedStrings.getLocalizedString(app, "lock_enable"));
        assertEquals("https://example.org/agreement", LocalizedStrings.getLocalizedString(app, "url_agreement"));
        // the server's clock is kept as an offset from this one
        long offset = PreferenceUtils.getLong(app, "timestamp_offset", 0);
        // The offset is measured, not set. It includes the time between the server reading its
        // clock and the app reading its own. So anything within 5000 ms of 3600000 passes: 3600120
        // passes, and 3594000 fails.
        assertTrue("offset " + offset, Math.abs(offset - 3600_000) < 5000);
    }

    @Test
    public void mainScreenOffersTheUpdateWhenTheServerHasANewerVersion() throws InterruptedException {
        // The test expects version code 1500 to be above the app's own, and the text 敲击更顺手 to
        // appear as the dialog content.
        server.setLatestVersion(1500, "1.5.00", 0, "敲击更顺手");
        Host.markDebuggable();
        // Built directly, without the splash, so the update dialog can come only from
        // MuYuMainActivity itself.
        Robolectric.buildActivity(MuYuMainActivity.class).setup();
        Host.waitFor(() -> showingDialog() != null);
        assertEquals("敲击更顺手", ((TextView) showingDialog().findViewById(R.id.easy_dialog_content)).getText().toString());
    }

    @Test
    public void backAsksBeforeLeavingTheMainScreen() throws InterruptedException {
        Host.markDebuggable();
        MuYuMainActivity main = Robolectric.buildActivity(MuYuMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Back is delivered through onKeyDown. This first press must only ask, not finish the
        // screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.waitFor(() -> showingDialog() != null);
        assertEquals(app.getString(R.string.tips_sure_to_exit), ((TextView) showingDialog().findViewById(R.id.easy_dialog_content)).getText().toString());
        assertTrue(!main.isFinishing());

        // The positive button of the tips_sure_to_exit dialog is what finishes the screen.
        showingDialog().findViewById(R.id.easy_dialog_button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void launchExtrasOpenTheSettingsOrTheVipPage() {
        Host.markDebuggable();
        // openSetting is passed as the string "1", not as a boolean.
        Activity main = Robolectric.buildActivity(MuYuMainActivity.class, new Intent(app, MuYuMainActivity.class).putExtra("openSetting", "1")).setup().get();
        assertEquals(MuYuSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With both extras set, only the VIP page opens: exactly one activity is started, and the
        // next read gives null.
        main = Robolectric.buildActivity(MuYuMainActivity.class, new Intent(app, MuYuMainActivity.class).putExtra("openVip", "1").putExtra("openSetting", "1")).setup().get();
        assertEquals(UserVipInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());

        // a recreated screen, after a rotation, opens the page no more
        ActivityController<MuYuMainActivity> rotated = Robolectric.buildActivity(MuYuMainActivity.class, main.getIntent()).setup();
        // Drops the page the first creation opened, so the check after recreate sees only what the
        // new instance started.
        shadowOf(rotated.get()).getNextStartedActivity();
        rotated.recreate();
        // The recreated activity is given the same intent, extras included, yet must start
        // nothing.
        assertNull(shadowOf(rotated.get()).getNextStartedActivity());
    }
}
