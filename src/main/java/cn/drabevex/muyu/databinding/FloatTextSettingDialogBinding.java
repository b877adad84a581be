/*
 * Binds the float text setting dialog layout. bind fetches the ok button, edit field,
 * accessibility card, tips and title, and takes container from the root itself, so container and
 * getRoot() are one LinearLayout. inflate builds the tree detached, optionally adds it to a
 * parent, and then binds. Unlike the value setting dialog, there is no description view to
 * require.
 */
package cn.drabevex.muyu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import cn.drabevex.muyu.R;

public final class FloatTextSettingDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnOk;

  /**
   * Alias of rootView rather than a separate child; both fields refer to the same LinearLayout.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final EditText editValue;

  @NonNull
  public final CardView accessibilityLayout;

  @NonNull
  public final TextView tips;

  @NonNull
  public final TextView title;

  private FloatTextSettingDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView btnOk,
      @NonNull LinearLayout container, @NonNull EditText editValue,
      @NonNull CardView accessibilityLayout, @NonNull TextView tips, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.container = container;
    this.editValue = editValue;
    this.accessibilityLayout = accessibilityLayout;
    this.tips = tips;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatTextSettingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatTextSettingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.float_text_setting_dialog, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatTextSettingDialogBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its id.
    int id;
    missingId: {
      // btn_ok is the only id checked before the root cast below, so a missing btn_ok is reported
      // even when the root has the wrong type.
      id = R.id.btn_ok;
      TextView btnOk = rootView.findViewById(id);
      if (btnOk == null) {
        break missingId;
      }

      // If the root isn't a LinearLayout, this cast throws ClassCastException, and the ids after
      // it are never checked.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.edit_value;
      EditText editValue = rootView.findViewById(id);
      if (editValue == null) {
        break missingId;
      }

      id = R.id.layout_accessibility;
      // Expects a CardView under layout_accessibility; another view class there fails on
      // assignment.
      CardView accessibilityLayout = rootView.findViewById(id);
      if (accessibilityLayout == null) {
        break missingId;
      }

      id = R.id.tips;
      TextView tips = rootView.findViewById(id);
      if (tips == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Constructed only after all five lookups succeed, so no field of the holder is null.
      return new FloatTextSettingDialogBinding((LinearLayout) rootView, btnOk, container, editValue,
          accessibilityLayout, tips, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
