/*
 * Binds the settings layout's views to typed fields, among them switches, three RecyclerViews,
 * buttons, images and an ad container. Inflating builds the tree detached and passes its root to
 * bind. bind checks twenty required views by id in a fixed order and throws NullPointerException
 * naming the first id it cannot find. Unlike the other fields, contentLayout is not looked up: it
 * is the root itself, so it and getRoot refer to the same view.
 */
package cn.drabevex.muyu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.muyu.R;

public final class ActivityMuyuSettingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the same object as rootView, taken from the root in bind rather than found by id.
   */
  @NonNull
  public final RelativeLayout contentLayout;

  /**
   * The remaining public fields are each found by the id matching their name during bind, and are
   * non-null once the binding exists.
   */
  @NonNull
  public final ImageView btnAdClose;

  @NonNull
  public final LinearLayout btnAutoSetting;

  @NonNull
  public final LinearLayout btnFloatTextSetting;

  @NonNull
  public final TextView btnMore;

  @NonNull
  public final TextView btnNianzhu;

  @NonNull
  public final TextView btnShangxiang;

  @NonNull
  public final TextView floatText;

  @NonNull
  public final ImageView imageNianzhu;

  @NonNull
  public final ImageView imageShaoxiang;

  @NonNull
  public final RelativeLayout recommend;

  @NonNull
  public final RecyclerView recyclerViewBackground;

  @NonNull
  public final RecyclerView recyclerViewSkin;

  @NonNull
  public final RecyclerView recyclerViewTone;

  @NonNull
  public final Switch switchAutoTap;

  @NonNull
  public final Switch switchShowFloatText;

  @NonNull
  public final Switch switchShowStatistics;

  @NonNull
  public final Switch switchTapSound;

  @NonNull
  public final Switch switchVibrate;

  @NonNull
  public final TitleBar titlebar;

  @NonNull
  public final FrameLayout toolVibratorAdLayout;

  /**
   * Private: instances come only from bind after every lookup has succeeded, which is what backs
   * the NonNull annotations.
   */
  private ActivityMuyuSettingBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout contentLayout, @NonNull ImageView btnAdClose,
      @NonNull LinearLayout btnAutoSetting, @NonNull LinearLayout btnFloatTextSetting,
      @NonNull TextView btnMore, @NonNull TextView btnNianzhu, @NonNull TextView btnShangxiang,
      @NonNull TextView floatText, @NonNull ImageView imageNianzhu,
      @NonNull ImageView imageShaoxiang, @NonNull RelativeLayout recommend,
      @NonNull RecyclerView recyclerViewBackground, @NonNull RecyclerView recyclerViewSkin,
      @NonNull RecyclerView recyclerViewTone, @NonNull Switch switchAutoTap,
      @NonNull Switch switchShowFloatText, @NonNull Switch switchShowStatistics,
      @NonNull Switch switchTapSound, @NonNull Switch switchVibrate, @NonNull TitleBar titlebar,
      @NonNull FrameLayout toolVibratorAdLayout) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.btnAdClose = btnAdClose;
    this.btnAutoSetting = btnAutoSetting;
    this.btnFloatTextSetting = btnFloatTextSetting;
    this.btnMore = btnMore;
    this.btnNianzhu = btnNianzhu;
    this.btnShangxiang = btnShangxiang;
    this.floatText = floatText;
    this.imageNianzhu = imageNianzhu;
    this.imageShaoxiang = imageShaoxiang;
    this.recommend = recommend;
    this.recyclerViewBackground = recyclerViewBackground;
    this.recyclerViewSkin = recyclerViewSkin;
    this.recyclerViewTone = recyclerViewTone;
    this.switchAutoTap = switchAutoTap;
    this.switchShowFloatText = switchShowFloatText;
    this.switchShowStatistics = switchShowStatistics;
    this.switchTapSound = switchTapSound;
    this.switchVibrate = switchVibrate;
    this.titlebar = titlebar;
    this.toolVibratorAdLayout = toolVibratorAdLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMuyuSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent; the caller attaches getRoot itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMuyuSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so the inflater returns the layout's own root. The root is then added to
    // parent by hand when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_muyu_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts an already inflated tree, as long as its root is a RelativeLayout holding every
   * required id.
   */
  @NonNull
  public static ActivityMuyuSettingBinding bind(@NonNull View rootView) {
    // Records the id being looked up, so after a break out of the block below it names the missing
    // view.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw that follows it; only a
    // full run returns.
    missingId: {
      // This cast runs before any lookup, so a root that is not a RelativeLayout throws
      // ClassCastException, not the missing-view error.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      // findViewById searches the root's whole subtree, so each view may sit at any depth under
      // it.
      id = R.id.btn_ad_close;
      ImageView btnAdClose = rootView.findViewById(id);
      if (btnAdClose == null) {
        break missingId;
      }

      id = R.id.btn_auto_setting;
      LinearLayout btnAutoSetting = rootView.findViewById(id);
      if (btnAutoSetting == null) {
        break missingId;
      }

      id = R.id.btn_float_text_setting;
      LinearLayout btnFloatTextSetting = rootView.findViewById(id);
      if (btnFloatTextSetting == null) {
        break missingId;
      }

      id = R.id.btn_more;
      TextView btnMore = rootView.findViewById(id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btn_nianzhu;
      TextView btnNianzhu = rootView.findViewById(id);
      if (btnNianzhu == null) {
        break missingId;
      }

      id = R.id.btn_shangxiang;
      TextView btnShangxiang = rootView.findViewById(id);
      if (btnShangxiang == null) {
        break missingId;
      }

      id = R.id.float_text;
      TextView floatText = rootView.findViewById(id);
      if (floatText == null) {
        break missingId;
      }

      id = R.id.image_nianzhu;
      ImageView imageNianzhu = rootView.findViewById(id);
      if (imageNianzhu == null) {
        break missingId;
      }

      id = R.id.image_shaoxiang;
      ImageView imageShaoxiang = rootView.findViewById(id);
      if (imageShaoxiang == null) {
        break missingId;
      }

      id = R.id.recommend;
      RelativeLayout recommend = rootView.findViewById(id);
      if (recommend == null) {
        break missingId;
      }

      id = R.id.recyclerView_background;
      RecyclerView recyclerViewBackground = rootView.findViewById(id);
      if (recyclerViewBackground == null) {
        break missingId;
      }

      id = R.id.recyclerView_skin;
      RecyclerView recyclerViewSkin = rootView.findViewById(id);
      if (recyclerViewSkin == null) {
        break missingId;
      }

      id = R.id.recyclerView_tone;
      RecyclerView recyclerViewTone = rootView.findViewById(id);
      if (recyclerViewTone == null) {
        break missingId;
      }

      id = R.id.switch_auto_tap;
      Switch switchAutoTap = rootView.findViewById(id);
      if (switchAutoTap == null) {
        break missingId;
      }

      id = R.id.switch_show_float_text;
      Switch switchShowFloatText = rootView.findViewById(id);
      if (switchShowFloatText == null) {
        break missingId;
      }

      id = R.id.switch_show_statistics;
      Switch switchShowStatistics = rootView.findViewById(id);
      if (switchShowStatistics == null) {
        break missingId;
      }

      id = R.id.switch_tap_sound;
      Switch switchTapSound = rootView.findViewById(id);
      if (switchTapSound == null) {
        break missingId;
      }

      id = R.id.switch_vibrate;
      Switch switchVibrate = rootView.findViewById(id);
      if (switchVibrate == null) {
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

      // Reached only after all twenty lookups succeed; the rootView and contentLayout passed here
      // are the same view.
      return new ActivityMuyuSettingBinding((RelativeLayout) rootView, contentLayout, btnAdClose,
          btnAutoSetting, btnFloatTextSetting, btnMore, btnNianzhu, btnShangxiang, floatText,
          imageNianzhu, imageShaoxiang, recommend, recyclerViewBackground, recyclerViewSkin,
          recyclerViewTone, switchAutoTap, switchShowFloatText, switchShowStatistics, switchTapSound,
          switchVibrate, titlebar, toolVibratorAdLayout);
    }
    // Resource name of the id that failed, in package:type/name form, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException signals a layout that lacks a required view, not a null argument.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
