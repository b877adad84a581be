/*
 * Binds a skin item layout whose root is a RelativeLayout. bind requires an image_lock child,
 * itself a RelativeLayout, and an image_skin ImageView, and keeps both with the root. inflate
 * builds the layout detached, adds it to the given parent only on request, and then runs the same
 * checks.
 */
package cn.drabevex.muyu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.drabevex.muyu.R;

public final class ActivitySettingItemSkinBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout imageLock;

  @NonNull
  public final ImageView imageSkin;

  private ActivitySettingItemSkinBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout imageLock, @NonNull ImageView imageSkin) {
    this.rootView = rootView;
    this.imageLock = imageLock;
    this.imageSkin = imageSkin;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingItemSkinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingItemSkinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachment happens below so that bind sees this
    // layout's root and not the parent.
    View root = inflater.inflate(R.layout.activity_setting_item_skin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingItemSkinBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.image_lock;
      // findViewById is generic, so the declared type decides the cast. A view under image_lock
      // that is not a RelativeLayout fails here with ClassCastException, not with the missing-view
      // error.
      RelativeLayout imageLock = rootView.findViewById(id);
      if (imageLock == null) {
        break missingId;
      }

      id = R.id.image_skin;
      ImageView imageSkin = rootView.findViewById(id);
      if (imageSkin == null) {
        break missingId;
      }

      // The root itself must be a RelativeLayout for this cast to succeed.
      return new ActivitySettingItemSkinBinding((RelativeLayout) rootView, imageLock, imageSkin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
