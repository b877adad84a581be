/*
 * Gives typed access to the muyu_widget_image layout: its RelativeLayout root and a single
 * ImageView with ID muyu. inflate builds the view tree and passes it to bind, which either returns
 * the binding or throws a NullPointerException that names the missing muyu ID.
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

public final class MuyuWidgetImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView muyu;

  private MuyuWidgetImageBinding(@NonNull RelativeLayout rootView, @NonNull ImageView muyu) {
    this.rootView = rootView;
    this.muyu = muyu;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MuyuWidgetImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MuyuWidgetImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView separately keeps bind working on the inflated root
    // even when a parent is given.
    View root = inflater.inflate(R.layout.muyu_widget_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MuyuWidgetImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.muyu;
      ImageView muyu = (ImageView) rootView.findViewById(id);
      if (muyu == null) {
        break missingId;
      }

      // The cast requires the root itself to be a RelativeLayout.
      return new MuyuWidgetImageBinding((RelativeLayout) rootView, muyu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
