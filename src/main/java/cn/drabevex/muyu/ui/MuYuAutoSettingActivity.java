/*
 * Edits the auto-tap settings held in one MuYuConfig. loadData copies the stored config into two
 * switches, a stop-mode radio group with one value field, and two seek bars. The radio and
 * seek-bar listeners write changes into that in-memory config as they happen. The switches and the
 * typed stop value are read only in onPause, which then saves the whole config through MuYuUtils.
 * Stop mode 2 means stopping after a time and mode 3 after a tap count.
 */
package cn.drabevex.muyu.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;

import cn.drabevex.adplus.AdLoader2;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.muyu.R;
import cn.drabevex.muyu.config.MuYuUtils;
import cn.drabevex.muyu.entitiy.MuYuConfig;

import java.text.DecimalFormat;

import org.jsoup.internal.StringUtil;

public class MuYuAutoSettingActivity extends EasyActivity implements RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Loaded in loadData and shared by every listener and by onPause; the radio and seek-bar
     * listeners return early while it is still null.
     */
    private MuYuConfig settingConfig;

    @Override
    public void loadData() {
        settingConfig = MuYuUtils.loadConfig(activity);
        ViewBinder.setChecked(self, R.id.switch_auto_stop, settingConfig.isAutoStop());
        ViewBinder.setChecked(self, R.id.switch_auto_stop_sound, settingConfig.isPlaySoundWhenAutoStop());
        // Only modes 2 and 3 reveal and fill the stop-value field; any other mode leaves the
        // radios and the field as the layout defines them.
        if (settingConfig.getStopMode() == 2) {
            ViewBinder.setChecked(self, R.id.radio_time, true);
            ViewBinder.setVisibility(self, R.id.edit_stop_value, View.VISIBLE);
            ViewBinder.setText(self, R.id.edit_stop_value, settingConfig.getStopModeTime() + "");
            ((EditText) ViewBinder.findView(self, R.id.edit_stop_value)).setHint(R.string.hint_setting_stop_mode_time_text);
        } else if (settingConfig.getStopMode() == 3) {
            ViewBinder.setChecked(self, R.id.radio_count, true);
            ViewBinder.setVisibility(self, R.id.edit_stop_value, View.VISIBLE);
            ViewBinder.setText(self, R.id.edit_stop_value, settingConfig.getStopModeCount() + "");
            ((EditText) ViewBinder.findView(self, R.id.edit_stop_value)).setHint(R.string.hint_setting_stop_mode_count_text);
        }
        ((SeekBar) ViewBinder.findView(self, R.id.interval)).setProgress((int) (settingConfig.getInterval() * 2));
        // The interval seek bar set just above uses half-second steps, so its progress is the
        // interval times two: 1.5 s becomes progress 3. Setting that progress also fires
        // onProgressChanged, which writes the same value back.
        ViewBinder.setText(self, R.id.interval_value, settingConfig.getInterval() + "s");
        ((SeekBar) ViewBinder.findView(self, R.id.interval_deviation)).setProgress(settingConfig.getIntervalDeviation());
        // Deviation progress is the percentage itself, so 20 on the bar means 20%.
        ViewBinder.setText(self, R.id.interval_deviation_value, settingConfig.getIntervalDeviation() + "%");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Skips callbacks that arrive before loadData has assigned the config.
        if (settingConfig == null) {
            return;
        }
        // Switching mode stores the new mode at once and replaces the field text with that mode's
        // stored value. onPause later saves the field only into whichever mode is checked then, so
        // text typed under the other mode is not kept.
        if (checkedId == R.id.radio_time) {
            settingConfig.setStopMode(2);
            ViewBinder.findView(self, R.id.edit_stop_value).requestFocus();
            ViewBinder.setText(self, R.id.edit_stop_value, settingConfig.getStopModeTime() + "");
            ((EditText) ViewBinder.findView(self, R.id.edit_stop_value)).setHint(R.string.hint_setting_stop_mode_time_text);
        } else if (checkedId == R.id.radio_count) {
            settingConfig.setStopMode(3);
            ViewBinder.findView(self, R.id.edit_stop_value).requestFocus();
            ViewBinder.setText(self, R.id.edit_stop_value, settingConfig.getStopModeCount() + "");
            ((EditText) ViewBinder.findView(self, R.id.edit_stop_value)).setHint(R.string.hint_setting_stop_mode_count_text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muyu_auto_setting);

        TitleBar titleBar = ViewBinder.findView(self, R.id.titlebar);
        titleBar.setTitle(R.string.title_auto_tap_setting_activity);
        titleBar.addLeftItem(new TitleBar.BackItem(activity, R.drawable.ic_action_back));
        // The radio group and both seek bars report to this activity. The changes loadData makes
        // in code reach them too, and they pass the null check because loadData assigns
        // settingConfig before touching any view.
        titleBar.hideDividerLine();
        ((RadioGroup) ViewBinder.findView(self, R.id.radio_stop_mode)).setOnCheckedChangeListener(this);
        ((SeekBar) ViewBinder.findView(self, R.id.interval)).setOnSeekBarChangeListener(this);
        ((SeekBar) ViewBinder.findView(self, R.id.interval_deviation)).setOnSeekBarChangeListener(this);

        // Fills the ad container with a native ad; only a failure is acted on, and it is logged as
        // pid_errorCode_platformId.
        new AdLoader2().loadNativeAdDefault(activity, ((ViewGroup) ViewBinder.findView(self, R.id.tool_vibrator_ad_layout)), new AdLoader2.AdListener2() {
            @Override
            public void onAdLoaded(String pid) {

            }

            @Override
            public void onAdFailed(String pid, int adPlatformId, String errorCode) {
                AppLog.logDebug(pid + "_" + errorCode + "_" + adPlatformId);
            }

            @Override
            public void onAdStarted(String pid) {

            }

            @Override
            public void onAdOpened(String pid) {

            }

            @Override
            public void onAdClosed(String pid) {

            }

            @Override
            public void onAdClicked(String pid) {

            }

            @Override
            public void onRenderSuccess(String pid, View view) {

            }

            @Override
            public void onReward(String pid, String type, float amount) {

            }
        });

        ((EditText) ViewBinder.findView(self, R.id.edit_stop_value)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text that is not numeric is cleared with a toast. Clearing calls this
                // method again with empty text, which passes the check, so it does not loop.
                if (!TextUtils.isEmpty(editable.toString()) && !StringUtil.isNumeric(editable.toString())) {
                    ViewBinder.setText(self, R.id.edit_stop_value, "");
                    ToastUtils.showToast(self, R.string.text_error_input);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        settingConfig.setAutoStop(((Switch) ViewBinder.findView(self, R.id.switch_auto_stop)).isChecked());
        settingConfig.setPlaySoundWhenAutoStop(((Switch) ViewBinder.findView(self, R.id.switch_auto_stop_sound)).isChecked());
        String stopValue = ((EditText) ViewBinder.findView(self, R.id.edit_stop_value)).getText().toString();
        // Empty or non-numeric input falls back to 0. MuYuFragment applies a stop limit only when
        // the value is above 0, so 0 turns that limit off.
        if (TextUtils.isEmpty(stopValue) || !StringUtil.isNumeric(stopValue)) {
            ToastUtils.showToast(activity, R.string.text_error_input);
            stopValue = "0";
        }
        // The value goes to whichever stop mode is checked. With neither radio checked it is
        // dropped, but the switches are still saved.
        if (((RadioButton) ViewBinder.findView(self, R.id.radio_time)).isChecked()) {
            settingConfig.setStopModeTime(MuYuUtils.parseLongOrDefault(stopValue));
        } else if (((RadioButton) ViewBinder.findView(self, R.id.radio_count)).isChecked()) {
            settingConfig.setStopModeCount(MuYuUtils.parseLongOrDefault(stopValue));
        }
        MuYuUtils.saveConfig(activity, settingConfig);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (settingConfig == null) {
            return;
        }
        if (seekBar.getId() == R.id.interval) {
            DecimalFormat df = new DecimalFormat("0.0");
            // Progress 0 is raised to 1, so the shortest interval is 0.5 s. setProgress(1) calls
            // this method again with 1, and the local variable is set too so this pass also uses
            // 1.
            if (progress == 0) {
                seekBar.setProgress(1);

                progress = 1;
            }
            // Example: progress 3 gives 1.5, shown as "1.5s". The one-decimal string is parsed
            // back so the stored float matches the label.
            ViewBinder.setText(self, R.id.interval_value, df.format(progress / 2f) + "s");
            settingConfig.setInterval(MuYuUtils.parseFloatOrDefault(df.format(progress / 2f)));

        } else if (seekBar.getId() == R.id.interval_deviation) {
            // Deviation is stored as the raw progress value with no scaling.
            ViewBinder.setText(self, R.id.interval_deviation_value, progress + "%");
            settingConfig.setIntervalDeviation(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
