/*
 * Checks that the auto-tap settings screen fills its views from the stored config and writes its
 * state back when paused, through MuYuUtils.saveConfig and loadConfig. The first test stores a
 * count limit of 50, then types a malformed value and expects a toast, an emptied field and a
 * saved count of 0; the second sets the switch, the count mode, a count and the interval bar, then
 * reads all of them back after pause.
 */
package cn.drabevex.muyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.drabevex.muyu.R;
import cn.drabevex.muyu.config.MuYuUtils;
import cn.drabevex.muyu.entitiy.MuYuConfig;
import cn.drabevex.muyu.host.Host;

/** The auto-tap settings screen saves on pause into the config MuYuFragment loads. */
@RunWith(RobolectricTestRunner.class)
public class MuYuAutoSettingActivityTest {
    private Application app;

    @Before
    public void setUp() {
        Host.bindServices();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void wrongStopValueGetsTheToastAndSetsNoLimit() {
        MuYuConfig stored = new MuYuConfig();
        stored.setStopMode(MuYuConfig.STOP_MODE_COUNT);
        stored.setStopModeCount(50L);
        MuYuUtils.saveConfig(app, stored);

        ActivityController<MuYuAutoSettingActivity> screen = Robolectric.buildActivity(MuYuAutoSettingActivity.class).setup();
        EditText value = screen.get().findViewById(R.id.edit_stop_value);
        assertEquals("50", value.getText().toString());
        // "5O" ends in the letter O, not a zero, so it does not parse as a number; the screen
        // reacts while the text changes, before any pause.
        value.setText("5O");
        assertEquals(app.getString(R.string.text_error_input), ShadowToast.getTextOfLatestToast());
        assertEquals("", value.getText().toString());
        // Saving happens on pause, so the emptied field is stored as count 0.
        screen.pause();

        assertEquals(0L, (long) MuYuUtils.loadConfig(app).getStopModeCount());
    }

    @Test
    public void rightStopValueAndIntervalAreReadBackByTheConfig() {
        ActivityController<MuYuAutoSettingActivity> screen = Robolectric.buildActivity(MuYuAutoSettingActivity.class).setup();
        MuYuAutoSettingActivity activity = screen.get();
        // The click toggles the switch; the later assertTrue shows it starts off with no stored
        // config, so one click turns auto-stop on.
        activity.findViewById(R.id.switch_auto_stop).performClick();
        activity.findViewById(R.id.radio_count).performClick();
        ((EditText) activity.findViewById(R.id.edit_stop_value)).setText("108");
        ((SeekBar) activity.findViewById(R.id.interval)).setProgress(3);
        screen.pause();

        MuYuConfig config = MuYuUtils.loadConfig(app);
        assertTrue(config.isAutoStop());
        assertEquals(MuYuConfig.STOP_MODE_COUNT, config.getStopMode());
        assertEquals(108L, (long) config.getStopModeCount());
        assertEquals(1.5f, config.getInterval(), 0f);
    }
}
