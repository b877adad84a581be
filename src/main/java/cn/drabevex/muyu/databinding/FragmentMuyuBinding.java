/*
 * Binds the muyu fragment layout, the largest layout handled here. bind fetches twelve child views
 * by id (ImageViews, TextViews and several layouts) and pairs them with a RelativeLayout root.
 * That root is also exposed as container. inflate builds the tree detached, adds it to a parent
 * only on request, and then binds. The first absent id ends binding with a NullPointerException
 * naming it, so callers either get every field filled or no binding at all.
 */
package cn.drabevex.muyu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.drabevex.muyu.R;

public final class FragmentMuyuBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView rankButton;

  @NonNull
  public final ImageView refreshButton;

  @NonNull
  public final ImageView settingButton;

  @NonNull
  public final ImageView vipButton;

  @NonNull
  public final TextView count;

  @NonNull
  public final ImageView muyuImage;

  @NonNull
  public final LinearLayout tipsLayout;

  /**
   * Not a child view: it is the root cast to RelativeLayout, identical to what getRoot() returns.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final RelativeLayout playSoundLayout;

  @NonNull
  public final TextView settingInfo;

  @NonNull
  public final LinearLayout titlebarLayout;

  @NonNull
  public final FrameLayout vibratorAdLayout;

  @NonNull
  public final TextView totalCount;

  private FragmentMuyuBinding(@NonNull RelativeLayout rootView, @NonNull ImageView rankButton,
      @NonNull ImageView refreshButton, @NonNull ImageView settingButton,
      @NonNull ImageView vipButton, @NonNull TextView count, @NonNull ImageView muyuImage,
      @NonNull LinearLayout tipsLayout, @NonNull RelativeLayout container,
      @NonNull RelativeLayout playSoundLayout, @NonNull TextView settingInfo,
      @NonNull LinearLayout titlebarLayout, @NonNull FrameLayout vibratorAdLayout,
      @NonNull TextView totalCount) {
    this.rootView = rootView;
    this.rankButton = rankButton;
    this.refreshButton = refreshButton;
    this.settingButton = settingButton;
    this.vipButton = vipButton;
    this.count = count;
    this.muyuImage = muyuImage;
    this.tipsLayout = tipsLayout;
    this.container = container;
    this.playSoundLayout = playSoundLayout;
    this.settingInfo = settingInfo;
    this.titlebarLayout = titlebarLayout;
    this.vibratorAdLayout = vibratorAdLayout;
    this.totalCount = totalCount;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMuyuBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the fragment root keeps no parent-derived layout params and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMuyuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends layout params only. The manual add below keeps bind working on this
    // layout's root rather than on the parent.
    View root = inflater.inflate(R.layout.fragment_muyu, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMuyuBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its id.
    int id;
    // Lookups run from btn_rank to totalCount, and only the earliest absent id is reported. For
    // example, with both btn_vip and totalCount missing, the message names btn_vip.
    missingId: {
      id = R.id.btn_rank;
      ImageView rankButton = rootView.findViewById(id);
      if (rankButton == null) {
        break missingId;
      }

      id = R.id.btn_refresh;
      ImageView refreshButton = rootView.findViewById(id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.btn_setting;
      ImageView settingButton = rootView.findViewById(id);
      if (settingButton == null) {
        break missingId;
      }

      id = R.id.btn_vip;
      ImageView vipButton = rootView.findViewById(id);
      if (vipButton == null) {
        break missingId;
      }

      id = R.id.count;
      TextView count = rootView.findViewById(id);
      if (count == null) {
        break missingId;
      }

      id = R.id.image_muyu;
      ImageView muyuImage = rootView.findViewById(id);
      if (muyuImage == null) {
        break missingId;
      }

      id = R.id.layout_tips;
      LinearLayout tipsLayout = rootView.findViewById(id);
      if (tipsLayout == null) {
        break missingId;
      }

      // Cast after layout_tips is found. A root that isn't a RelativeLayout throws
      // ClassCastException here, before play_sound and the later ids are checked.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.play_sound;
      // play_sound must be a RelativeLayout; a view of another class under that id fails with
      // ClassCastException on assignment.
      RelativeLayout playSoundLayout = rootView.findViewById(id);
      if (playSoundLayout == null) {
        break missingId;
      }

      id = R.id.setting_info;
      TextView settingInfo = rootView.findViewById(id);
      if (settingInfo == null) {
        break missingId;
      }

      id = R.id.titlebar_layout;
      LinearLayout titlebarLayout = rootView.findViewById(id);
      if (titlebarLayout == null) {
        break missingId;
      }

      id = R.id.tool_vibrator_ad_layout;
      // Typed as FrameLayout, so the view under tool_vibrator_ad_layout must be a FrameLayout or a
      // subclass of it.
      FrameLayout vibratorAdLayout = rootView.findViewById(id);
      if (vibratorAdLayout == null) {
        break missingId;
      }

      // The id must match the name declared in the layout exactly, here totalCount.
      id = R.id.totalCount;
      TextView totalCount = rootView.findViewById(id);
      if (totalCount == null) {
        break missingId;
      }

      // The root is passed both as rootView and as container.
      return new FragmentMuyuBinding((RelativeLayout) rootView, rankButton, refreshButton,
          settingButton, vipButton, count, muyuImage, tipsLayout, container, playSoundLayout,
          settingInfo, titlebarLayout, vibratorAdLayout, totalCount);
    }
    // The id holds the lookup that failed, because each step sets it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
