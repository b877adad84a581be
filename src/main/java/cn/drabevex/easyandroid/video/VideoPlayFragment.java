/*
 * Builds the video page from string arguments. The time bar mode picks the layout, the title and
 * back flags set up the title bar, and repeatMode and playWhenPrepared configure the player inside
 * VideoPlayView. The first resume loads the video URL. After that the lifecycle callbacks drive
 * the view: stop clears media, start reloads the same URL, pause and resume control playback, and
 * destroy releases the player. Those calls run only when the inherited loaded flag is set, and the
 * view ignores each of them until a URL has been loaded.
 */
package cn.drabevex.easyandroid.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.theme.StatusBarUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * 视频内容播放页Fragment。
 * 
 * extras 参数支持如下字段：
 * videoUrl 视频播放路径或者网络地址。
 * title 标题栏标题。
 * showBackAction 是否显示标题栏返回键，0不显示，1显示。
 * showStatusBar 是否显示独立状态栏，不通过沉浸式模式设置到标题栏背景色上，0不显示，1显示。
 * timeBarMode 视频进度条类型，0没有进度条，1普通进度条，2无缓冲进度条:0|1|2。
 * repeatMode 播放循环方式，0不循环，1单视频循环，2视频列表循环。
 * playWhenPrepared 是否准备完就自动播放，0不自动播放，1自动播放。
 * 
 * @see com.google.android.exoplayer2.Player#REPEAT_MODE_OFF
 * @see com.google.android.exoplayer2.Player#REPEAT_MODE_ONE
 * @see com.google.android.exoplayer2.Player#REPEAT_MODE_ALL
 *
 */
public class VideoPlayFragment extends EasyFragment {

    private TitleBar titleBar;
    private VideoPlayView videoPlayView;
    /**
     * The showStatusBar argument, captured in onViewCreated and read again on every resume by
     * applyStatusBarMode.
     */
    private String statusBarMode;

    /**
     * The defaults are put in the constructor, so any putArgument call made on the new instance,
     * such as the chained calls in VideoPlayActivity, comes after them.
     */
    public VideoPlayFragment() {
        putArgument("title", "");
        putArgument("showTitleBar", "1");
        putArgument("showBackAction", "1");
        putArgument("showStatusBar", "0");
        putArgument("timeBarMode", "1");
        putArgument("repeatMode", "0");
        putArgument("playWhenPrepared", "1");
        putArgument("videoUrl", "");
    }

    @Override
    public void onFirstResume() {
        // The video loads only when the URL argument is non-empty. With an empty URL the player is
        // initialised but has no media, and the view's lifecycle calls then do nothing.
        if (!TextUtils.isEmpty(ExtrasReader.getStringFromBundle(getArguments(), "videoUrl", ""))) {
            videoPlayView.loadVideo(ExtrasReader.getStringFromBundle(getArguments(), "videoUrl", ""));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // timeBarMode "0" selects the layout without a time bar and "2" the one without a buffer
        // bar; any other value, including "1" and an empty string, falls through to the standard
        // layout. onViewCreated looks up titlebar and video_play_view in whichever layout is
        // inflated.
        return inflater.inflate(TextUtils.equals(ExtrasReader.getStringFromBundle(getArguments(), "timeBarMode", ""), "0") ? R.layout.video_play_no_timebar_fragment : (TextUtils.equals(ExtrasReader.getStringFromBundle(getArguments(), "timeBarMode", ""), "2") ? R.layout.video_play_no_buffer_fragment : R.layout.video_play_fragment), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loaded) {
            videoPlayView.releasePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loaded) {
            videoPlayView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar treatment is reapplied on every resume. The title bar background is also
        // set to the controller colour each time, including the untitled case where onViewCreated
        // cleared it.
        applyStatusBarMode();
        if (loaded) {
            videoPlayView.onResume();
        }
        titleBar.setBackgroundColor(ContextCompat.getColor(activity, R.color.video_play_controller_background));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (loaded) {
            // onStop cleared the player's media items, so coming back to the foreground sets the
            // remembered URL again and prepares it.
            videoPlayView.reloadVideo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loaded) {
            videoPlayView.stopPlayer();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusBarMode = ExtrasReader.getStringFromBundle(getArguments(), "showStatusBar", "");
        titleBar = ViewBinder.findView(view, R.id.titlebar);
        videoPlayView = ViewBinder.findView(view, R.id.video_play_view);
        // With no title, the bar stays visible but transparent and shows at most a close icon.
        // With a title, it gets the controller colour and is shown only while the player
        // controller is fully visible.
        if (TextUtils.isEmpty(ExtrasReader.getStringFromBundle(getArguments(), "title", ""))) {
            if (TextUtils.equals(ExtrasReader.getStringFromBundle(getArguments(), "showBackAction", ""), "1")) {
                // In the untitled case a custom item with the delete icon calls onBackPressed,
                // taking the place of BackItem; it is added only when showBackAction is exactly
                // "1".
                titleBar.addLeftItemAt(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), DimenUtils.dpToPx(activity, 6f), new TitleBar.BaseItem(R.drawable.ic_action_delete){
                    @Override
                    public void onItemClick(View view) {
                        VideoPlayFragment.this.activity.onBackPressed();
                    }
                });
            }
            titleBar.setTitle("");
            titleBar.setBackground(null);
        } else {
            if (TextUtils.equals(ExtrasReader.getStringFromBundle(getArguments(), "showBackAction", ""), "1")) {
                titleBar.addLeftItem(new TitleBar.BackItem(activity));
            }
            titleBar.setTitle(ExtrasReader.getStringFromBundle(getArguments(), "title", ""));
            titleBar.setBackgroundColor(ContextCompat.getColor(activity, R.color.video_play_controller_background));
            // The bar starts hidden, and the listener below then ties its visibility to the
            // controller, so it appears and disappears with the playback controls.
            titleBar.setVisibility(View.GONE);
            videoPlayView.setControllerVisibilityListener(new StyledPlayerView.ControllerVisibilityListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    titleBar.setVisible(videoPlayView.isControllerFullyVisible());
                }
            });
        }
        // repeatMode is passed as an int straight to the player, so "0", "1" and "2" become
        // Player's OFF, ONE and ALL modes. playWhenPrepared is true only for the exact string "1".
        // This must run before onFirstResume, because loadVideo accepts a URL only once an
        // ExoPlayer is attached.
        videoPlayView.initPlayer(Integer.parseInt(ExtrasReader.getStringFromBundle(getArguments(), "repeatMode", "0")), TextUtils.equals(ExtrasReader.getStringFromBundle(getArguments(), "playWhenPrepared", "1"), "1"));
    }

    public void applyStatusBarMode() {
        // Only "0" makes the title bar area translucent under the status bar; "1" or any other
        // value leaves the window untouched.
        if (TextUtils.equals(statusBarMode, "0")) {
            StatusBarUtils.setTranslucentForView(activity, 0, ViewBinder.findView(rootView, R.id.titlebar));
        }
    }

}
