/*
 * Binds the muyu widget layout, which has no required children. bind only checks that a root was
 * given and wraps it, exposing the root both through getRoot() and as container. inflate builds
 * the layout detached and may add it to a parent first.
 */
package cn.drabevex.muyu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.drabevex.muyu.R;

public final class MuyuWidgetBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  private MuyuWidgetBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MuyuWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MuyuWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // There are no child ids to check, so the result depends only on the root's type and the null
    // check in bind.
    View root = inflater.inflate(R.layout.muyu_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MuyuWidgetBinding bind(@NonNull View rootView) {
    // Needed because casting null succeeds in Java. Without this check, a null root would yield a
    // binding whose root and container are both null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Same object as rootView. The cast throws ClassCastException if the root isn't a
    // RelativeLayout.
    RelativeLayout container = (RelativeLayout) rootView;

    return new MuyuWidgetBinding((RelativeLayout) rootView, container);
  }
}
