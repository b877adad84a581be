/*
 * Plays short sound resources through one shared SoundPool, limited to a single stream of the
 * music stream type. The field soundId remembers the last sample loaded by load or loadAndPlay,
 * and playSound and playOrLoad replay that sample.
 */
package cn.drabevex.buddha.common.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

public class SoundPlayer {
    private static SoundPlayer instance;
    private final SoundPool soundPool;
    /**
     * Zero means nothing has been loaded yet, which is the case playOrLoad tests for.
     */
    private int soundId = 0;

    private SoundPlayer() {
        // 初始化 SoundPool
        SoundPool.Builder builder = new SoundPool.Builder();
        builder.setMaxStreams(1); // 最大同时播放音频数量
        AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
        audioAttributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        builder.setAudioAttributes(audioAttributesBuilder.build());
        soundPool = builder.build();
    }

    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public void playSound() {
        soundPool.play(soundId, 1, 1, 1, 0, 1f);
    }

    public void loadAndPlay(Context context, int resId) {
        soundId = soundPool.load(context, resId, 1);
        // SoundPool loads asynchronously, so playback is posted 100 ms later on the calling
        // thread's looper to give the load time to finish.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                soundPool.play(soundId, 1, 1, 1, 0, 1f);
            }
        }, 100);
    }

    public void playOrLoad(Context context, int resId, boolean first) {
        if (soundId > 0) {
            playSound();
        } else {
            loadAndPlay(context, resId);
        }
    }

    public void loadAndPlayDelayed(Context context, int resId) {
        // This local shadows the field, so playSound does not remember the sample played here.
        int soundId = soundPool.load(context, resId, 1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                soundPool.play(soundId, 1, 1, 1, 0, 1f);
            }
        }, 500);
    }

    public void load(Context context, int resId) {
        // Only loads the sample; a later playSound plays it once loading has finished.
        soundId = soundPool.load(context, resId, 1);
    }
}
