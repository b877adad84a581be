/*
 * Wraps a StyledPlayerView around one ExoPlayer and one media URL. initPlayer creates the player
 * with its repeat and autoplay settings, plus a listener that shows or hides the controller when
 * the player becomes ready or ends. loadVideo then attaches a URL and prepares it. The URL
 * remembered by loadVideo is the shared state that gates the other controls: pause, resume, stop,
 * reload and release all do nothing while it is empty or no player is attached. So initPlayer has
 * to come before loadVideo, and loadVideo before any of the other controls takes effect.
 */
package cn.drabevex.easyandroid.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.List;

public class VideoPlayView extends StyledPlayerView {
    /**
     * Last URL accepted by loadVideo. It is empty until then, and reloadVideo reuses it after
     * stopPlayer has cleared the player's media.
     */
    private String videoUrl;

    public VideoPlayView(Context context) {
        super(context);
    }

    /**
     * Constructor used when the view is inflated from an XML layout; no player exists until
     * initPlayer is called.
     */
    public VideoPlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onPause() {
        // Overrides the base view's onPause to pause the attached player, and does nothing before
        // a URL is loaded.
        if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null) {
            getPlayer().pause();
        }
    }

    /**
     * Same guard as onPause(), and play() is additionally skipped while getPlayer().isPlaying() is true.
     */
    @Override
    public void onResume() {
        if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null && !getPlayer().isPlaying()) {
            getPlayer().play();
        }
    }

    /**
     * Must be called before loadVideo, because loadVideo only accepts a URL once an ExoPlayer is
     * attached; VideoPlayFragment calls it from onViewCreated, ahead of the first-resume load.
     */
    public void initPlayer(int repeatMode, boolean playWhenPrepared) {
        // The time bar spans every window of the timeline rather than only the current one. The
        // controller is shown from the start, before any media is loaded.
        setShowMultiWindowTimeBar(true);
        showController();
        ExoPlayer player = new ExoPlayer.Builder(getContext()).build();
        // repeatMode is used unchanged, so callers pass Player's REPEAT_MODE values: 0 for off, 1
        // for one item, 2 for all.
        player.setRepeatMode(repeatMode);
        // With playWhenReady set, playback starts by itself once loadVideo's prepare reaches the
        // ready state. When it is false, the player waits at ready and the listener keeps the
        // controller visible so the user can start it.
        player.setPlayWhenReady(playWhenPrepared);
        // Every override except onPlaybackStateChanged only forwards its arguments to the
        // listener's default. onPlaybackStateChanged is the only one that adds behaviour.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);
                // 3 为就绪状态
                if (playbackState == 3) {
                    // At the ready state, a player that is already playing hides the controls so
                    // they don't cover the video, while a paused one, as with playWhenPrepared
                    // off, keeps them on screen.
                    if (getPlayer().isPlaying()) {
                        VideoPlayView.this.hideController();
                    } else {
                        VideoPlayView.this.showController();
                    }
                }
                // 4 为播放结束
                if (playbackState == 4) {
                    // The end of playback calls showController(), the same as the ready state
                    // when isPlaying() is false.
                    VideoPlayView.this.showController();
                }
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Player.Listener.super.onIsLoadingChanged(isLoading);
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int reason) {
                Player.Listener.super.onPlaybackSuppressionReasonChanged(reason);
            }

            @Override
            public void onTracksChanged(Tracks tracks) {
                Player.Listener.super.onTracksChanged(tracks);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
            }

            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
            }

            @Override
            public void onAvailableCommandsChanged(Player.Commands commands) {
                Player.Listener.super.onAvailableCommandsChanged(commands);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.Listener.super.onTimelineChanged(timeline, reason);
            }

            @Override
            public void onVolumeChanged(float volume) {
                Player.Listener.super.onVolumeChanged(volume);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Player.Listener.super.onPositionDiscontinuity(reason);
            }

            @Override
            public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
                Player.Listener.super.onDeviceInfoChanged(deviceInfo);
            }

            @Override
            public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
                Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);
            }

            @Override
            public void onEvents(Player player, Player.Events events) {
                Player.Listener.super.onEvents(player, events);
            }

            @Override
            public void onDeviceVolumeChanged(int volume, boolean muted) {
                Player.Listener.super.onDeviceVolumeChanged(volume, muted);
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
            }

            @Override
            public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
                Player.Listener.super.onSeekBackIncrementChanged(seekBackIncrementMs);
            }

            @Override
            public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
                Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
            }

            @Override
            public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
                Player.Listener.super.onAudioAttributesChanged(audioAttributes);
            }

            @Override
            public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
                Player.Listener.super.onSeekForwardIncrementChanged(seekForwardIncrementMs);
            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                Player.Listener.super.onMediaItemTransition(mediaItem, reason);
            }

            @Override
            public void onMetadata(Metadata metadata) {
                Player.Listener.super.onMetadata(metadata);
            }

            @Override
            public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
                Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onCues(List<Cue> cues) {
                Player.Listener.super.onCues(cues);
            }

            @Override
            public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
                Player.Listener.super.onTrackSelectionParametersChanged(parameters);
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
                Player.Listener.super.onSurfaceSizeChanged(width, height);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Player.Listener.super.onRepeatModeChanged(repeatMode);
            }

            @Override
            public void onPlayerErrorChanged(PlaybackException error) {
                Player.Listener.super.onPlayerErrorChanged(error);
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                Player.Listener.super.onVideoSizeChanged(videoSize);
            }

            @Override
            public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
                Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Player.Listener.super.onLoadingChanged(isLoading);
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
            }

            @Override
            public void onAudioSessionIdChanged(int audioSessionId) {
                Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
            }
        });
        // Attached through the ExoPlayer overload at the end of this class. From here on
        // getPlayer() returns this player, which loadVideo checks for.
        setPlayer(player);
    }

    public void releasePlayer() {
        // The player is released only after a URL has been loaded, and it stays attached to the
        // view afterwards.
        if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null) {
            getPlayer().release();
        }
    }

    public void reloadVideo() {
        if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null) {
            // Sets the same URL as a fresh media item and prepares it again, restoring what
            // stopPlayer cleared. With playWhenReady still on, playback restarts from the default
            // start position.
            loadVideo(videoUrl);
        }
    }

    /**
     * Pairs with reloadVideo: clearing the items leaves the player idle and empty until the
     * remembered URL is set again.
     */
    public void stopPlayer() {
        if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null) {
            // Stops playback and then calls clearMediaItems(), under the same URL and player guard.
            getPlayer().stop();
            getPlayer().clearMediaItems();
        }
    }

    public void loadVideo(String videoUrl) {
        // The URL is accepted only when the attached player is an ExoPlayer. Otherwise the call is
        // ignored, videoUrl stays unset, and every other control stays a no-op.
        if (getPlayer() instanceof ExoPlayer) {
            this.videoUrl = videoUrl;
            // prepare starts loading, and playback begins by itself only when initPlayer turned on
            // playWhenReady. A later call replaces the current item and remembers the new URL.
            getPlayer().setMediaItem(MediaItem.fromUri(videoUrl));
            getPlayer().prepare();
        }
    }

    /**
     * Overload for ExoPlayer. Calls with an ExoPlayer argument resolve here and forward to the base
     * setPlayer.
     */
    public void setPlayer(@Nullable ExoPlayer player) {
        super.setPlayer(player);
    }
}
