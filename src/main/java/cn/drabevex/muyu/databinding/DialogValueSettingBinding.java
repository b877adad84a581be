/*
 * Binds the value setting dialog layout. bind looks up the ok button, description, edit field,
 * accessibility card, tips and title by id and keeps them with the root. container is not looked
 * up: it is the root itself cast to LinearLayout, so container and getRoot() return the same
 * object. inflate creates the tree detached and may add it to a parent before binding. Any absent
 * id stops binding with a NullPointerException.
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

public final class DialogValueSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final TextView description;

  /**
   * Same object as rootView, so changes made through either field are seen through both.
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

  private DialogValueSettingBinding(@NonNull LinearLayout rootView, @NonNull TextView btnOk,
      @NonNull TextView description, @NonNull LinearLayout container,
      @NonNull EditText editValue, @NonNull CardView accessibilityLayout,
      @NonNull TextView tips, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.description = description;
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
  public static DialogValueSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogValueSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_value_setting, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogValueSettingBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.btn_ok;
      TextView btnOk = rootView.findViewById(id);
      if (btnOk == null) {
        break missingId;
      }

      // The lookup uses the id desc, while the field is named description.
      id = R.id.desc;
      TextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      // Taken from the root without a null check. If the root isn't a LinearLayout, this cast
      // throws ClassCastException once btn_ok and desc are found, before edit_value is checked.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.edit_value;
      EditText editValue = rootView.findViewById(id);
      if (editValue == null) {
        break missingId;
      }

      id = R.id.layout_accessibility;
      // The view under layout_accessibility must be a CardView, or assignment fails with
      // ClassCastException.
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

      // The root is passed twice, once as rootView and once as container.
      return new DialogValueSettingBinding((LinearLayout) rootView, btnOk, description, container,
          editValue, accessibilityLayout, tips, title);
    }
    // Reached only by a break, with id set to the first view in lookup order that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
