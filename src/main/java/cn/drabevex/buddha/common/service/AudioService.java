/*
 * Plays one looping background track chosen in AudioSettings, streaming it through the proxy URL
 * supplied by AudioCacheHolder. onCreate builds the MediaPlayer. onBind prepares the saved track
 * and applies the volume, and bound clients then call updatePlayback or pause as the settings
 * change. The url field holds the track last reported prepared, so updatePlayback prepares again
 * only when the saved URL differs from it. Once onDestroy releases the player, released turns true
 * for callers to check.
 */
package cn.drabevex.buddha.common.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import cn.drabevex.buddha.common.media.AudioCacheHolder;
import cn.drabevex.buddha.common.media.AudioSettings;
import cn.drabevex.easyandroid.helper.AppLog;

import java.io.IOException;

public class AudioService extends Service implements MediaPlayer.OnCompletionListener {
    private MediaPlayer mediaPlayer;
    /**
     * URL of the track whose preparation finished. It is set in the prepared callback, not when
     * prepare is called, so while a switch is still loading, comparisons use the previous value.
     */
    private String url;
    private boolean released = false;

    public class AudioBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    /**
     * Resets the player and loads the proxy for url asynchronously. Playback starts in the
     * callback only if the playing flag is still set when preparation finishes, so switching off
     * during loading keeps it silent. An IOException from setDataSource is only logged, and url
     * keeps its old value.
     */
    private void prepare(final String url) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(AudioCacheHolder.getCache(getApplicationContext()).getProxyUrl(url));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    AudioService.this.url = url;
                    if (AudioSettings.isAudioPlaying(AudioService.this)) {
                        AudioService.this.mediaPlayer.start();
                    }
                }
            });
        } catch (IOException e) {
            AppLog.logError(e, e.getMessage());
        }
    }

    private void configurePlayer() {
        float volume = AudioSettings.getAudioVolume(this);
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.setLooping(true);
    }

    public boolean isReleased() {
        return released;
    }

    public void pause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void updatePlayback() {
        if (AudioSettings.isAudioPlaying(this)) {
            String url = AudioSettings.getSavedAudio(this).getUrl();
            // An empty saved URL falls through to the resume branch, as does the URL already
            // prepared.
            if (!TextUtils.isEmpty(url) && !url.equals(this.url)) {
                prepare(url);
            } else if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            configurePlayer();
        } else {
            pause();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        prepare(AudioSettings.getSavedAudio(this).getUrl());
        configurePlayer();
        return new AudioBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        released = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

    }
}
