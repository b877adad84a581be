/*
 * Drives the main wooden-fish screen and its settings screen with the package installed with the
 * host certificate and marked debuggable, both done in setUp before any screen is built. A local
 * ApiServer on a free port, named by base_url, answers score and user requests; tearDown clears
 * the current user and stops it. Tests seed state through preferences and MuYuUtils, build screens
 * through their controllers, click views by id, then check the screen text, the stored preferences
 * and, for reset, the scores the server holds. Dialogs are found with StartPathTest.showingDialog
 * and work finishing on other threads is awaited with Host.waitFor.
 */
package cn.drabevex.muyu.ui;

import static cn.drabevex.muyu.ui.StartPathTest.showingDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import backend.ApiServer;
import backend.User;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.android.user.UserVipInfoActivity;
import cn.drabevex.easyandroid.helper.PolicyAgreementUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.muyu.R;
import cn.drabevex.muyu.config.MuYuUtils;
import cn.drabevex.muyu.entitiy.MuYuConfig;
import cn.drabevex.muyu.host.Host;
import cn.drabevex.muyu.net.ScoreRequests;
import cn.drabevex.muyu.widget.MuYuWidget;

/** The wooden fish on the main screen (behind the signature check): tapping, auto-tap, settings, skins, reset, widget. */
@RunWith(RobolectricTestRunner.class)
public class MuYuJobsTest {
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // bindServices must come before any idle of the main looper; the signature and the
        // debuggable flag must be in place before a screen reads them.
        Host.bindServices();
        Host.installSigned();
        Host.markDebuggable();
        server = new ApiServer().start(0);
        app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, "base_url", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        UserManager.clearCurrentUser(app);
        server.stop();
    }

    /**
     * setup runs create, start and resume; the extra idle runs whatever startup posted to the main
     * looper before the test looks at the views.
     */
    private static ActivityController<MuYuMainActivity> mainScreen() {
        ActivityController<MuYuMainActivity> main = Robolectric.buildActivity(MuYuMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static View view(ActivityController<? extends android.app.Activity> screen, int id) {
        return screen.get().findViewById(id);
    }

    private static String text(ActivityController<? extends android.app.Activity> screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** A returning user: the first-run default config is already written, this one replaces it. */
    private void storeConfig(MuYuConfig config) {
        // Setting muyu_init marks the first run as done, so this config is the one the screen
        // loads instead of the first-run default.
        PreferenceUtils.putBoolean(app, "muyu_init", true);
        MuYuUtils.saveConfig(app, config);
    }

    @Test
    public void tapsCountTheSessionAndPersistTheTotal() {
        // Starting from a total of 1233, three taps give 1236, shown with a grouping separator as
        // "1,236".
        PreferenceUtils.putLong(app, "muyu_total_count", 1233);
        ActivityController<MuYuMainActivity> main = mainScreen();
        for (int i = 0; i < 3; i++) {
            view(main, R.id.play_sound).performClick();
        }
        assertEquals("3", text(main, R.id.count));
        assertEquals(app.getString(R.string.text_total_info, "1,236"), text(main, R.id.totalCount));
        // the first run wrote the default config with its floating text, which rises on a tap
        assertEquals(app.getString(R.string.text_default_flow_text), MuYuUtils.loadConfig(app).getFloatText());
        // Each tap adds a floating-text view to layout_tips.
        assertTrue(((android.view.ViewGroup) view(main, R.id.layout_tips)).getChildCount() > 0);
        main.pause().stop().destroy();

        // A second screen, after the first is destroyed, shows the total comes back from
        // preferences while the session count starts again at 0.
        ActivityController<MuYuMainActivity> again = mainScreen();
        assertEquals(1236, PreferenceUtils.getLong(app, "muyu_total_count", 0));
        assertEquals(app.getString(R.string.text_total_info, "1,236"), text(again, R.id.totalCount));
        assertEquals("0", text(again, R.id.count));
    }

    @Test
    public void autoTapStopsAfterTheSetCount() throws InterruptedException {
        MuYuConfig config = new MuYuConfig();
        config.setAutoPlay(true);
        config.setAutoStop(true);
        config.setStopMode(MuYuConfig.STOP_MODE_COUNT);
        // Count mode with limit 4 and a 0.1 s interval: auto-tap should run four times and stop.
        config.setStopModeCount(4L);
        config.setInterval(0.1f);
        storeConfig(config);
        ActivityController<MuYuMainActivity> main = mainScreen();
        assertEquals(app.getString(R.string.text_mode_info3, "4"), text(main, R.id.setting_info));

        Host.waitFor(() -> "4".equals(text(main, R.id.count)));
        // After the count reaches 4 the test waits 700 ms, room for several more 0.1 s ticks, then
        // idles; the count must still be 4.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", text(main, R.id.count));
        assertEquals(4, PreferenceUtils.getLong(app, "muyu_total_count", 0));
    }

    @Test
    public void settingsChangedInTheSettingsScreenApplyOnReturn() throws InterruptedException {
        ActivityController<MuYuMainActivity> main = mainScreen();
        assertEquals(View.VISIBLE, view(main, R.id.count).getVisibility());
        view(main, R.id.btn_setting).performClick();
        // The settings screen is started for a result; its intent is used to build it by hand,
        // while the main screen is paused and stopped as it would be behind it.
        Intent open = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        main.pause().stop();

        ActivityController<MuYuSettingActivity> settings = Robolectric.buildActivity(MuYuSettingActivity.class, open).setup();
        assertTrue(((android.widget.Switch) view(settings, R.id.switch_show_statistics)).isChecked());
        // The statistics switch starts on, so this click turns it off; on return count and
        // totalCount must be gone.
        view(settings, R.id.switch_show_statistics).performClick();
        RecyclerView backgrounds = (RecyclerView) view(settings, R.id.recyclerView_background);
        // The background list fills asynchronously; the poll waits until at least two items are
        // laid out before clicking the second.
        Host.waitFor(() -> backgrounds.getChildCount() > 1);
        // background_01, free
        backgrounds.getChildAt(1).findViewById(R.id.item_background).performClick();
        settings.pause().stop().destroy();

        // Restarting and resuming the main screen is when it picks up the config the settings
        // screen saved.
        main.restart().resume();
        assertEquals(View.GONE, view(main, R.id.count).getVisibility());
        assertEquals(View.GONE, view(main, R.id.totalCount).getVisibility());
        assertEquals(R.drawable.background_01, shadowOf(view(main, R.id.muyu_background).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aLockedSkinAsksForAnUnlockAndAFreeOneApplies() throws InterruptedException {
        PreferenceUtils.putString(app, "show_ad", "1");
        ActivityController<MuYuSettingActivity> settings = Robolectric.buildActivity(MuYuSettingActivity.class).setup();
        RecyclerView skins = (RecyclerView) view(settings, R.id.recyclerView_skin);
        // The skin list fills asynchronously; the poll waits for the adapter and all six rows.
        Host.waitFor(() -> skins.getAdapter() != null && skins.getChildCount() == 6);

        // muyubai_gold (second) is free: it applies at once
        assertEquals(View.GONE, skins.getChildAt(1).findViewById(R.id.image_lock).getVisibility());
        skins.getChildAt(1).findViewById(R.id.image_skin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A free skin shows no lock and opens no dialog.
        assertNull(showingDialog());

        // muyubai_red (third) is locked: the unlock dialog offers the VIP page or a reward ad
        assertEquals(View.VISIBLE, skins.getChildAt(2).findViewById(R.id.image_lock).getVisibility());
        skins.getChildAt(2).findViewById(R.id.image_skin).performClick();
        Host.waitFor(() -> showingDialog() != null);
        assertEquals(app.getString(R.string.text_ad_tips_dialog_title), ((TextView) showingDialog().findViewById(cn.drabevex.android.R.id.easy_dialog_title)).getText().toString());
        showingDialog().findViewById(cn.drabevex.android.R.id.easy_dialog_button_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the VIP page without changing the skin; pausing saves the
        // config, which still holds the free skin chosen above.
        assertEquals(UserVipInfoActivity.class.getName(), shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());
        settings.pause();
        assertEquals("muyubai_gold", MuYuUtils.loadConfig(app).getSkin());
        // Resumed so the locked skin can be clicked again.
        settings.resume();

        // no ad can be had here: the code unlocks and applies the skin when the ad fails
        skins.getChildAt(2).findViewById(R.id.image_skin).performClick();
        Host.waitFor(() -> showingDialog() != null);
        // The neutral button asks for a reward ad; with none to be had here, the poll waits for
        // the skin to be added to the unlocked set.
        showingDialog().findViewById(cn.drabevex.android.R.id.easy_dialog_button_neutral).performClick();
        Host.waitFor(() -> MuYuUtils.getUnlockedSkins(app).contains("muyubai_red"));
        settings.pause();
        assertEquals("muyubai_red", MuYuUtils.loadConfig(app).getSkin());
    }

    @Test
    public void resetClearsTheSessionTheTotalAndTheServersScores() throws InterruptedException {
        // agreed on an earlier start: the device's id is the player's id on the server
        PolicyAgreementUtils.setPolicyAgreementAllowVercode(app, 1);
        // This device id becomes the player's id, which the screen stores as game_user_oaid.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");
        ActivityController<MuYuMainActivity> main = mainScreen();
        view(main, R.id.play_sound).performClick();
        view(main, R.id.play_sound).performClick();
        String oaid = PreferenceUtils.getString(app, "game_user_oaid", "");
        assertEquals("5e1f2a3b4c5d6e7f", oaid);
        // pausing uploads the session and the total
        main.pause();
        // Both the session score and the total on the server must reach 2 for this id before the
        // reset.
        Host.waitFor(() -> score(main, "single", oaid) == 2 && score(main, "total", oaid) == 2);
        main.resume();

        view(main, R.id.btn_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) showingDialog().findViewById(R.id.dialog_checkbox)).setChecked(true);
        showingDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("0", text(main, R.id.count));
        assertEquals(0, PreferenceUtils.getLong(app, "muyu_total_count", -1));
        Host.waitFor(() -> score(main, "single", oaid) == 0 && score(main, "total", oaid) == 0);
    }

    private static long score(ActivityController<MuYuMainActivity> main, String gameType, String oaid) {
        // Asks the server through the app's own ScoreRequests and reads data.score from the JSON
        // reply, passing an empty string as the last argument.
        return ScoreRequests.getScore(main.get(), gameType, oaid, "").executeToJson().getAsJsonObject("data").get("score").getAsLong();
    }

    @Test
    public void theWidgetShowsTheCountToVipUsers() {
        PreferenceUtils.putLong(app, "muyu_total_count", 41);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget is created from the MuYuWidget provider and its layout; with no VIP user it
        // shows the open-VIP button and no count.
        int widgetId = widgets.createWidget(MuYuWidget.class, R.layout.muyu_widget);
        assertTrue(widgets.getViewFor(widgetId).findViewById(R.id.btn_open_vip) != null);
        assertNull(widgets.getViewFor(widgetId).findViewById(R.id.text_count));

        // VIP comes from the server's user record
        User record = server.addUser("小沙弥");
        // userType 20 makes this record a VIP; it is passed through Gson into the app's user class
        // and saved as the current user.
        record.userType = 20;
        UserManager.saveCurrentUser(app, JsonUtils.fromJson(new Gson().toJson(record), UserManager.getUserClass(app)));
        // Building the main screen updates the widget, which then shows the total of 41.
        mainScreen();
        TextView count = widgets.getViewFor(widgetId).findViewById(R.id.text_count);
        assertEquals(app.getString(R.string.text_total_info, "41"), count.getText().toString());

        // A click on the widget body counts as one tap: the total becomes 42 and the widget text
        // follows.
        widgets.getViewFor(widgetId).findViewById(R.id.layout_muyu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, PreferenceUtils.getLong(app, "muyu_total_count", 0));
        count = widgets.getViewFor(widgetId).findViewById(R.id.text_count);
        assertEquals(app.getString(R.string.text_total_info, "42"), count.getText().toString());
    }
}
