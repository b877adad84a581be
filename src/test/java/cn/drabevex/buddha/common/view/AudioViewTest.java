/*
 * Builds an AudioView inside a bare EasyActivity and checks its controls against the MediaPlayer
 * held by the application's audio service. After the looper is idled, the switch starts checked
 * and the slider at 20. Moving the slider to 70 sets the player volume to 0.7, unchecking the
 * switch stops playback, and the choose button starts AudioListActivity.
 */
package cn.drabevex.buddha.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import cn.drabevex.buddha.common.AudioApplication;
import cn.drabevex.buddha.common.R;
import cn.drabevex.buddha.common.ui.AudioListActivity;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.muyu.host.Host;

/** The music panel: its switch and slider drive the service; its button opens the track list. */
@RunWith(RobolectricTestRunner.class)
public class AudioViewTest {

    @Test
    public void theSwitchAndSliderDriveThePlayer() {
        Host.bindServices();
        EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        AudioView view = new AudioView(activity, null);
        // Runs whatever the view posted while it was being built, so its controls and the player
        // show their starting state.
        shadowOf(Looper.getMainLooper()).idle();
        // Same private field names as the list test: audioService on the application, mediaPlayer
        // on the service.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(AudioApplication.getInstance(), "audioService"), "mediaPlayer");
        assertTrue(((Switch) view.findViewById(R.id.switch_audio)).isChecked());
        assertEquals(20, ((SeekBar) view.findViewById(R.id.audio_volume)).getProgress());

        ((SeekBar) view.findViewById(R.id.audio_volume)).setProgress(70);
        // Volume is progress over 100, so 70 gives 0.7.
        assertEquals(0.7f, shadowOf(player).getLeftVolume(), 0.001f);
        ((Switch) view.findViewById(R.id.switch_audio)).setChecked(false);
        assertFalse(player.isPlaying());

        view.findViewById(R.id.btn_choose_audio).performClick();
        // The view starts the list through its host activity, so the started intent is read from
        // that activity's shadow.
        assertEquals(AudioListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
