package cn.drabevex.easyandroid.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.n;
import com.google.android.exoplayer2.i4;
import com.google.android.exoplayer2.j4;
import com.google.android.exoplayer2.k3;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.l1;
import com.google.android.exoplayer2.trackselection.a0;
import com.google.android.exoplayer2.trackselection.y;
import com.google.android.exoplayer2.u3;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.v3;
import com.google.android.exoplayer2.z2;

import java.util.List;

/**
 * Player view that remembers the last URL given to loadVideo. Its pause, play, stop, release and
 * reload calls do nothing until a URL has been stored and a player is attached.
 */
public class VideoPlayView extends StyledPlayerView {
    private String videoUrl;

    public VideoPlayView(Context context) {
        super(context);
    }

    public VideoPlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Pauses only when a URL has been loaded and a player is set; otherwise nothing happens.
     */
    @Override
    public void A() {
        if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null) {
            getPlayer().pause();
        }
    }

    /**
     * Same guard as A(), and play() is additionally skipped while getPlayer().X() is true.
     */
    @Override
    public void B() {
        if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null && !getPlayer().X()) {
            getPlayer().play();
        }
    }

    /**
     * Builds a new player on each call and attaches it to this view. repeatMode goes straight to
     * setRepeatMode, so it must be one of the Player REPEAT_MODE values listed in the fragment
     * docs.
     */
    public void initPlayer(int repeatMode, boolean playWhenPrepared) {
        setShowMultiWindowTimeBar(true);
        H();
        z2 player = new z2.c_2(getContext()).a();
        player.setRepeatMode(repeatMode);
        player.U0(playWhenPrepared);
        // Every override except O only forwards its arguments to v3. O is the only one that adds
        // behaviour.
        player.d1(new Player.d_2() {
            @Override
            public void O(int playbackState) {
                // The default handling runs first, then the state checks below.
                v3.q(this, playbackState);
                // 3 为就绪状态
                if (playbackState == 3) {
                    if (getPlayer().X()) {
                        VideoPlayView.this.u();
                    } else {
                        VideoPlayView.this.H();
                    }
                }
                // 4 为播放结束
                if (playbackState == 4) {
                    // The end of playback calls H(), the same as the ready state when X() is
                    // false.
                    VideoPlayView.this.H();
                }
            }

            @Override
            public void A(boolean isLoading) {
                v3.j(this, isLoading);
            }

            @Override
            public void B(int reason) {
                v3.w(this, reason);
            }

            @Override
            public void C(j4 tracks) {
                v3.J(this, tracks);
            }

            @Override
            public void E(boolean shuffleModeEnabled) {
                v3.h(this, shuffleModeEnabled);
            }

            @Override
            public void G() {
                v3.C(this);
            }

            @Override
            public void H(PlaybackException error) {
                v3.s(this, error);
            }

            @Override
            public void I(Player.b commands) {
                v3.c(this, commands);
            }

            @Override
            public void K(i4 timeline, int reason) {
                v3.G(this, timeline, reason);
            }

            @Override
            public void L(float volume) {
                v3.L(this, volume);
            }

            @Override
            public void M(int reason) {
                v3.b(this, reason);
            }

            @Override
            public void Q(DeviceInfo deviceInfo) {
                v3.e(this, deviceInfo);
            }

            @Override
            public void S(MediaMetadata mediaMetadata) {
                v3.m(this, mediaMetadata);
            }

            @Override
            public void T(boolean playWhenReady) {
                v3.D(this, playWhenReady);
            }

            @Override
            public void U(Player player, Player.c_2 events) {
                v3.g(this, player, events);
            }

            @Override
            public void X(int state, boolean playWhenReady) {
                v3.f(this, state, playWhenReady);
            }

            @Override
            public void Y(boolean isPlaying, int reason) {
                v3.u(this, isPlaying, reason);
            }

            @Override
            public void Z(long positionMs) {
                v3.A(this, positionMs);
            }

            @Override
            public void a(boolean skipSilenceEnabled) {
                v3.E(this, skipSilenceEnabled);
            }

            @Override
            public void a0(n audioAttributes) {
                v3.a(this, audioAttributes);
            }

            @Override
            public void b0(long totalBufferedDurationMs) {
                v3.B(this, totalBufferedDurationMs);
            }

            @Override
            public void d0() {
                v3.y(this);
            }

            @Override
            public void e0(k3 mediaItem, int reason) {
                v3.l(this, mediaItem, reason);
            }

            @Override
            public void i(Metadata metadata) {
                v3.n(this, metadata);
            }

            @Override
            public void j0(long totalBufferedDurationMs) {
                v3.k(this, totalBufferedDurationMs);
            }

            @Override
            public void k0(boolean playWhenReady, int playbackState) {
                v3.o(this, playWhenReady, playbackState);
            }

            @Override
            public void m(List cues) {
                v3.d(this, cues);
            }

            @Override
            public void m0(l1 trackGroups, y trackSelections) {
                v3.I(this, trackGroups, trackSelections);
            }

            @Override
            public void n0(a0 parameters) {
                v3.H(this, parameters);
            }

            @Override
            public void o0(int width, int height) {
                v3.F(this, width, height);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                v3.z(this, repeatMode);
            }

            @Override
            public void r0(PlaybackException error) {
                v3.t(this, error);
            }

            @Override
            public void s(com.google.android.exoplayer2.video.a0 videoSize) {
                v3.K(this, videoSize);
            }

            @Override
            public void t0(MediaMetadata mediaMetadata) {
                v3.v(this, mediaMetadata);
            }

            @Override
            public void u(u3 playbackParameters) {
                v3.p(this, playbackParameters);
            }

            @Override
            public void v0(boolean isLoading) {
                v3.i(this, isLoading);
            }

            @Override
            public void y(Player.e_2 oldPosition, Player.e_2 newPosition, int reason) {
                v3.x(this, oldPosition, newPosition, reason);
            }

            @Override
            public void z(int mediaItemIndex) {
                v3.r(this, mediaItemIndex);
            }
        });
        setPlayer(player);
    }

    public void releasePlayer() {
        // Same guard as the other controls, so a player is released only after loadVideo has
        // stored a URL.
        if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null) {
            getPlayer().release();
        }
    }

    public void reloadVideo() {
        // Sets the stored URL again and prepares the player. This is what restarts playback after
        // stopPlayer.
        if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null) {
            loadVideo(videoUrl);
        }
    }

    public void stopPlayer() {
        if (!TextUtils.isEmpty(videoUrl) && getPlayer() != null) {
            // Stops playback and then calls Y(), under the same URL and player guard.
            getPlayer().stop();
            getPlayer().Y();
        }
    }

    public void loadVideo(String videoUrl) {
        // The URL is accepted only when the attached player is a z2. Otherwise the call is
        // ignored, videoUrl stays unset, and every other control stays a no-op.
        if (getPlayer() instanceof z2) {
            // Stored before loading so that reloadVideo can set the same URL again.
            this.videoUrl = videoUrl;
            getPlayer().W(k3.d(videoUrl));
            getPlayer().prepare();
        }
    }

    /**
     * Overload for z2. Calls with a z2 argument resolve here and forward to the base setPlayer.
     */
    public void setPlayer(@Nullable z2 player) {
        super.setPlayer(player);
    }
}
