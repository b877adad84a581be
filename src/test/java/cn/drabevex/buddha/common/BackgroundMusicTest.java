package cn.drabevex.buddha.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import backend.ApiServer;
import backend.AudioRoutes;
import cn.drabevex.buddha.common.entity.AudioEntity;
import cn.drabevex.buddha.common.media.AudioCacheHolder;
import cn.drabevex.buddha.common.media.AudioSettings;
import cn.drabevex.buddha.common.net.AudioApi;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.ui.EasySettingActivity;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.muyu.host.Host;

/** The music service the Application binds, with a track from the server's audio list. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMusicTest {
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.bindServices();
        server = new ApiServer().start(0);
        app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString2(app, "base_url", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The service's player, as the Application holds it. */
    private MediaPlayer player() {
        Object service = ReflectionHelpers.getField(AudioApplication.getInstance(), "audioService");
        return ReflectionHelpers.getField(service, "mediaPlayer");
    }

    /** What the track screen does with a choice: save it, then resume. */
    private void choose(AudioEntity audio) {
        AudioSettings.saveAudioEntity(app, audio);
        AudioApplication.getInstance().resumeAudio();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<AudioEntity> audioList() {
        EasyActivity activity = Robolectric.buildActivity(EasySettingActivity.class).setup().get();
        ListResponse<AudioEntity> response = AudioApi.createAudioListRequest(activity).executeToEasyList(AudioEntity.class);
        assertEquals(0, response.code);
        return response.list;
    }

    @Test
    public void theServicePlaysTheChosenTrackAndFollowsThePlayFlagAndVolume() throws Exception {
        AudioRoutes.Track track = AudioRoutes.addTrack(server, "雨声", "", true);
        AudioEntity rain = audioList().get(0);
        choose(rain);
        ShadowMediaPlayer shadow = shadowOf(player());
        String source = AudioCacheHolder.getCache(app).getProxyUrl(rain.getUrl());
        assertEquals(DataSource.toDataSource(source), shadow.getDataSource());
        // the source handed to the player yields the chosen track's audio, through the cache
        try (InputStream in = new URL(source).openStream()) {
            assertArrayEquals(track.wav, in.readAllBytes());
        }
        assertTrue(player().isPlaying());
        assertTrue(player().isLooping());
        assertEquals(0.2f, shadow.getLeftVolume(), 0.001f);

        AudioSettings.setAudioVolume(app, 5);
        AudioApplication.getInstance().resumeAudio();
        assertEquals(0.1f, shadow.getLeftVolume(), 0.001f);

        AudioSettings.setAudioPlaying(app, false);
        AudioApplication.getInstance().resumeAudio();
        assertFalse(player().isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());

        AudioSettings.setAudioPlaying(app, true);
        AudioApplication.getInstance().resumeAudio();
        assertTrue(player().isPlaying());
    }
}
