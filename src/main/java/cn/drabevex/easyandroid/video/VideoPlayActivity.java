/*
 * Hosts the video player page: when the ExoPlayer UI class can be found at run time, it copies the
 * launching intent's extras into a new VideoPlayFragment and places that fragment in a blank
 * container; otherwise the activity closes at once.
 */
package cn.drabevex.easyandroid.video;

import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.helper.ClassChecker;
import cn.drabevex.easyandroid.helper.ExtrasReader;

/**
 * 视频内容播放页。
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
public class VideoPlayActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before setContentView, so without the ExoPlayer UI library the activity
        // finishes without inflating a layout or creating the fragment, whose player view is built
        // on that library.
        if(!ClassChecker.isClassPresent("com.google.android.exoplayer2.ui.PlayerView")){
            finish();
            return ;
        }
        setContentView(R.layout.blank_activity);
        // Each extra is read as a string with an empty default, showTitleBar included, and every
        // one is forwarded below whether or not the caller supplied it.
        String title = ExtrasReader.getStringFromIntent(getIntent(), "title", "");
        String showTitleBar = ExtrasReader.getStringFromIntent(getIntent(), "showTitleBar", "");
        String showBackAction = ExtrasReader.getStringFromIntent(getIntent(), "showBackAction", "");
        String showStatusBar = ExtrasReader.getStringFromIntent(getIntent(), "showStatusBar", "");
        String timeBarMode = ExtrasReader.getStringFromIntent(getIntent(), "timeBarMode", "");
        String repeatMode = ExtrasReader.getStringFromIntent(getIntent(), "repeatMode", "");
        String playWhenPrepared = ExtrasReader.getStringFromIntent(getIntent(), "playWhenPrepared", "");
        String videoUrl = ExtrasReader.getStringFromIntent(getIntent(), "videoUrl", "");

        // The fragment is committed synchronously, so it is attached before onCreate returns. It
        // is kept off the back stack, so Back leaves the activity instead of popping an empty
        // container, and the commit goes ahead even if state was already saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.blank_activity, new VideoPlayFragment().putArgument("title", title).putArgument("showTitleBar", showTitleBar).putArgument("showBackAction", showBackAction).putArgument("showStatusBar", showStatusBar).putArgument("timeBarMode", timeBarMode).putArgument("repeatMode", repeatMode).putArgument("playWhenPrepared", playWhenPrepared).putArgument("videoUrl", videoUrl))
                .disallowAddToBackStack()
                .commitNowAllowingStateLoss();
    }

}
