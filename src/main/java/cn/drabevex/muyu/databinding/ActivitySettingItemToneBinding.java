/*
 * Binds a tone item layout that holds one radio button. bind checks for radio_tone under the root,
 * then pairs it with the root, which must be a RelativeLayout. inflate produces the layout
 * detached and adds it to the parent only when asked.
 */
package cn.drabevex.muyu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.drabevex.muyu.R;

public final class ActivitySettingItemToneBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RadioButton radioTone;

  private ActivitySettingItemToneBinding(@NonNull RelativeLayout rootView,
      @NonNull RadioButton radioTone) {
    this.rootView = rootView;
    this.radioTone = radioTone;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingItemToneBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the item is returned unattached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingItemToneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_setting_item_tone, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingItemToneBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its id.
    int id;
    // There is a single lookup, so the only id this block can report is radio_tone.
    missingId: {
      id = R.id.radio_tone;
      RadioButton radioTone = rootView.findViewById(id);
      if (radioTone == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when the layout root is not a RelativeLayout.
      return new ActivitySettingItemToneBinding((RelativeLayout) rootView, radioTone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
