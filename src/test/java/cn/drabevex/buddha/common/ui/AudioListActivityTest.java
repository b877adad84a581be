/*
 * Runs AudioListActivity against a local ApiServer that holds two tracks, one free and one locked,
 * and checks what a tap on each row does. setUp starts the server and writes its base URL to the
 * "base_url" preference before any screen opens, so the list loads from it. openList waits for the
 * adapter and forces a layout so that rows exist. player reads the MediaPlayer out of the
 * application's audio service by reflection. Each test taps a row and drains the main looper
 * before asserting.
 */
package cn.drabevex.buddha.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import backend.ApiServer;
import backend.AudioRoutes;
import cn.drabevex.buddha.common.AudioApplication;
import cn.drabevex.buddha.common.R;
import cn.drabevex.buddha.common.media.AudioCacheHolder;
import cn.drabevex.buddha.common.media.AudioSettings;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.muyu.host.Host;

/** The track screen: tracks from the server; a free one is played when chosen, a locked one asks for unlock. */
@RunWith(RobolectricTestRunner.class)
public class AudioListActivityTest {
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.bindServices();
        // Port 0 lets the system pick a free port, which getBaseUrl then reports.
        server = new ApiServer().start(0);
        app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, "base_url", server.getBaseUrl());
        // Tracks are added in order, so the first is adapter position 0 and the second position 1.
        // The last argument separates free (true) from locked (false), as the lock-icon checks
        // show.
        AudioRoutes.addTrack(server, "雨声", "", true);
        AudioRoutes.addTrack(server, "钟声", "", false);
    }

    @After
    public void tearDown() {
        // Stopped after each test so the next setUp starts a fresh server with only its two
        // tracks.
        server.stop();
    }

    /** The screen, once its list has loaded and laid out. */
    private AudioListActivity openList() throws InterruptedException {
        AudioListActivity activity = Robolectric.buildActivity(AudioListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The adapter appears once the list has loaded, so this polls for it rather than assuming
        // setup() already finished the request.
        Host.waitFor(() -> list.getAdapter() != null);
        // Without an explicit 480x800 measure and layout, no rows are bound, and
        // findViewHolderForAdapterPosition finds nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return activity;
    }

    private static View row(AudioListActivity activity, int position) {
        // Works only on a list that openList has laid out. A position with no bound view holder
        // makes this throw a NullPointerException.
        return ((RecyclerView) activity.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static MediaPlayer player() {
        // Reads private fields by name, so renaming audioService or mediaPlayer breaks this at run
        // time, not at compile time.
        Object service = ReflectionHelpers.getField(AudioApplication.getInstance(), "audioService");
        return ReflectionHelpers.getField(service, "mediaPlayer");
    }

    @Test
    public void choosingAFreeTrackPlaysIt() throws Exception {
        AudioListActivity activity = openList();
        assertEquals("雨声", ((TextView) row(activity, 0).findViewById(R.id.item_name)).getText().toString());
        row(activity, 0).performClick();
        // The click's effects are posted to the main looper. Idling runs them before the saved
        // audio and the player are checked.
        shadowOf(Looper.getMainLooper()).idle();

        String url = AudioSettings.getSavedAudio(app).getUrl();
        // The free track was added first, so the server serves it at /audio/1.wav.
        assertEquals(server.getBaseUrl() + "/audio/1.wav", url);
        // The player is given the cache's proxy URL for the track, not the server URL itself.
        assertEquals(DataSource.toDataSource(AudioCacheHolder.getCache(app).getProxyUrl(url)), shadowOf(player()).getDataSource());
        assertTrue(player().isPlaying());
        assertTrue(player().isLooping());
        // Choosing a playable track also closes the list.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLockedTrackAsksForUnlock() throws Exception {
        AudioListActivity activity = openList();
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.image_lock).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.image_lock).getVisibility());
        row(activity, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title matches the text_ad_tips_audio_title string, which identifies the unlock
        // prompt.
        assertEquals(activity.getString(R.string.text_ad_tips_audio_title), ((TextView) dialog.findViewById(cn.drabevex.android.R.id.easy_dialog_title)).getText().toString());
        // The locked choice is not saved as the current audio.
        assertEquals("", AudioSettings.getSavedAudio(app).getName());
        // The list also stays open.
        assertFalse(activity.isFinishing());
    }
}
