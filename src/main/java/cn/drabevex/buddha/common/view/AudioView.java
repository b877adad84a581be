/*
 * Settings panel for background audio: a switch for playing, a volume slider and a button that
 * opens AudioListActivity. Each control writes its value to AudioSettings and then calls
 * resumeAudio on the application, so changes reach playback at once. The label with the chosen
 * track name is rebuilt whenever the view becomes visible, which picks up a choice made on the
 * list screen.
 */
package cn.drabevex.buddha.common.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.buddha.common.AudioApplication;
import cn.drabevex.buddha.common.R;
import cn.drabevex.buddha.common.media.AudioSettings;
import cn.drabevex.buddha.common.ui.AudioListActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.location.PackageUtils;

public class AudioView extends FrameLayout {

    public AudioView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The panel layout is inflated unattached, then added as this frame's only child.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.view_audio, null));
        initViews();
        // The whole panel is hidden when a manifest metadata channel value equals a fixed string,
        // ignoring case.
        if("google".equalsIgnoreCase(PackageUtils.getMetaDataValue(getContext(),"UMENG_CHANNEL"))){
            setVisibility(GONE);
        }
    }

    private void initViews() {
        // Initial values are set before the listeners below are attached, so they are not written
        // back and do not trigger resumeAudio. The stored volume is a MediaPlayer fraction
        // multiplied by 100 for the slider, so 0.35 shows as 35.
        ViewBinder.setChecked(this, R.id.switch_audio, AudioSettings.isAudioPlaying(getContext()));
        ((SeekBar)ViewBinder.findView(this, R.id.audio_volume)).setProgress((int) (AudioSettings.getAudioVolume(getContext()) * 100));

        ViewBinder.setOnClickListener(this, R.id.btn_choose_audio, new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), AudioListActivity.class));
            }
        });

        ((Switch)ViewBinder.findView(this, R.id.switch_audio)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AudioSettings.setAudioPlaying(getContext(), isChecked);
                AudioApplication.getInstance().resumeAudio();
            }
        });
        ((SeekBar)ViewBinder.findView(this, R.id.audio_volume)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AppLog.logDebug(""+progress);
                // Fires on every step while dragging, so settings are written and playback
                // refreshed many times in one gesture. The raw progress is passed and any
                // conversion is left to AudioSettings.
                AudioSettings.setAudioVolume(getContext(), progress);
                AudioApplication.getInstance().resumeAudio();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible) {
            ViewBinder.setText(this, R.id.audio_name, getResources().getString(R.string.text_setting_audio_select_name) + AudioSettings.getSavedAudio(getContext()).getName());
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            ViewBinder.setText(this, R.id.audio_name, getResources().getString(R.string.text_setting_audio_select_name) + AudioSettings.getSavedAudio(getContext()).getName());
        }
    }

}
