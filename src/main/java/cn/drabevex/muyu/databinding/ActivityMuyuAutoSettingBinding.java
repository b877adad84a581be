/*
 * Binds the auto-setting layout's views to typed fields so callers reach them without lookups.
 * Either inflate method builds the view tree detached and then hands its root to bind. bind looks
 * up twelve required views by id and, at the first one absent, throws with that id's resource
 * name. The root must be a RelativeLayout because bind casts it, and getRoot returns that same
 * view.
 */
package cn.drabevex.muyu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.muyu.R;

public final class ActivityMuyuAutoSettingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field holds the view found under its matching id during bind, and is non-null once
   * construction succeeds.
   */
  @NonNull
  public final EditText editStopValue;

  @NonNull
  public final SeekBar interval;

  @NonNull
  public final SeekBar intervalDeviation;

  @NonNull
  public final TextView intervalDeviationValue;

  @NonNull
  public final TextView intervalValue;

  @NonNull
  public final RadioButton radioCount;

  @NonNull
  public final RadioGroup radioStopMode;

  @NonNull
  public final RadioButton radioTime;

  @NonNull
  public final Switch switchAutoStop;

  @NonNull
  public final Switch switchAutoStopSound;

  @NonNull
  public final TitleBar titlebar;

  @NonNull
  public final FrameLayout toolVibratorAdLayout;

  /**
   * Private, so instances come only from bind after every view lookup has succeeded.
   */
  private ActivityMuyuAutoSettingBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText editStopValue, @NonNull SeekBar interval,
      @NonNull SeekBar intervalDeviation, @NonNull TextView intervalDeviationValue,
      @NonNull TextView intervalValue, @NonNull RadioButton radioCount,
      @NonNull RadioGroup radioStopMode, @NonNull RadioButton radioTime,
      @NonNull Switch switchAutoStop, @NonNull Switch switchAutoStopSound,
      @NonNull TitleBar titlebar, @NonNull FrameLayout toolVibratorAdLayout) {
    this.rootView = rootView;
    this.editStopValue = editStopValue;
    this.interval = interval;
    this.intervalDeviation = intervalDeviation;
    this.intervalDeviationValue = intervalDeviationValue;
    this.intervalValue = intervalValue;
    this.radioCount = radioCount;
    this.radioStopMode = radioStopMode;
    this.radioTime = radioTime;
    this.switchAutoStop = switchAutoStop;
    this.switchAutoStopSound = switchAutoStopSound;
    this.titlebar = titlebar;
    this.toolVibratorAdLayout = toolVibratorAdLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMuyuAutoSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree with no parent; the caller attaches the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMuyuAutoSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the root by hand keeps the root as the returned view;
    // passing true to the inflater would return the parent instead. When attachToParent is true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.activity_muyu_auto_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMuyuAutoSettingBinding bind(@NonNull View rootView) {
    // id holds the id of the last lookup tried, so after a break it names the view that was not
    // found.
    int id;
    // Any failed lookup breaks out of this labeled block to the throw below, skipping
    // construction.
    missingId: {
      id = R.id.edit_stop_value;
      EditText editStopValue = rootView.findViewById(id);
      if (editStopValue == null) {
        break missingId;
      }

      id = R.id.interval;
      SeekBar interval = rootView.findViewById(id);
      if (interval == null) {
        break missingId;
      }

      id = R.id.interval_deviation;
      SeekBar intervalDeviation = rootView.findViewById(id);
      if (intervalDeviation == null) {
        break missingId;
      }

      id = R.id.interval_deviation_value;
      TextView intervalDeviationValue = rootView.findViewById(id);
      if (intervalDeviationValue == null) {
        break missingId;
      }

      id = R.id.interval_value;
      TextView intervalValue = rootView.findViewById(id);
      if (intervalValue == null) {
        break missingId;
      }

      id = R.id.radio_count;
      RadioButton radioCount = rootView.findViewById(id);
      if (radioCount == null) {
        break missingId;
      }

      id = R.id.radio_stop_mode;
      RadioGroup radioStopMode = rootView.findViewById(id);
      if (radioStopMode == null) {
        break missingId;
      }

      id = R.id.radio_time;
      RadioButton radioTime = rootView.findViewById(id);
      if (radioTime == null) {
        break missingId;
      }

      id = R.id.switch_auto_stop;
      Switch switchAutoStop = rootView.findViewById(id);
      if (switchAutoStop == null) {
        break missingId;
      }

      id = R.id.switch_auto_stop_sound;
      Switch switchAutoStopSound = rootView.findViewById(id);
      if (switchAutoStopSound == null) {
        break missingId;
      }

      id = R.id.titlebar;
      TitleBar titlebar = rootView.findViewById(id);
      if (titlebar == null) {
        break missingId;
      }

      id = R.id.tool_vibrator_ad_layout;
      FrameLayout toolVibratorAdLayout = rootView.findViewById(id);
      if (toolVibratorAdLayout == null) {
        break missingId;
      }

      // Reached only when all twelve lookups found a view. The cast fails with ClassCastException
      // if the layout's root is not a RelativeLayout.
      return new ActivityMuyuAutoSettingBinding((RelativeLayout) rootView, editStopValue, interval,
          intervalDeviation, intervalDeviationValue, intervalValue, radioCount, radioStopMode,
          radioTime, switchAutoStop, switchAutoStopSound, titlebar, toolVibratorAdLayout);
    }
    // getResourceName turns the numeric id into its readable package:type/name form for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
