/*
 * Binds the reset_count_dialog layout, whose root is a LinearLayout, to typed fields for two
 * TextView buttons, a CheckBox and a CardView. inflate creates the views and calls bind, which
 * checks each child ID in turn and throws a NullPointerException naming the first one not found.
 * The root is exposed twice, once through getRoot and once as dialogLayout.
 */
package cn.drabevex.muyu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import cn.drabevex.muyu.R;

public final class ResetCountDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnOk;

  @NonNull
  public final CheckBox dialogCheckbox;

  @NonNull
  public final LinearLayout dialogLayout;

  @NonNull
  public final CardView layoutAccessibility;

  private ResetCountDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnOk, @NonNull CheckBox dialogCheckbox, @NonNull LinearLayout dialogLayout,
      @NonNull CardView layoutAccessibility) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.dialogCheckbox = dialogCheckbox;
    this.dialogLayout = dialogLayout;
    this.layoutAccessibility = layoutAccessibility;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResetCountDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResetCountDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.reset_count_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResetCountDialogBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order btn_cancel, btn_ok, dialog_checkbox, layout_accessibility, and id
    // is left at whichever check failed so the error names it.
    missingId: {
      id = R.id.btn_cancel;
      TextView btnCancel = (TextView) rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      TextView btnOk = (TextView) rootView.findViewById(id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.dialog_checkbox;
      CheckBox dialogCheckbox = (CheckBox) rootView.findViewById(id);
      if (dialogCheckbox == null) {
        break missingId;
      }

      // dialogLayout is the root view itself, taken by a cast rather than by findViewById, so it
      // has no null check and id is not updated for it.
      LinearLayout dialogLayout = (LinearLayout) rootView;

      id = R.id.layout_accessibility;
      CardView layoutAccessibility = (CardView) rootView.findViewById(id);
      if (layoutAccessibility == null) {
        break missingId;
      }

      // rootView and dialogLayout end up pointing at the same LinearLayout instance.
      return new ResetCountDialogBinding((LinearLayout) rootView, btnCancel, btnOk, dialogCheckbox,
          dialogLayout, layoutAccessibility);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
