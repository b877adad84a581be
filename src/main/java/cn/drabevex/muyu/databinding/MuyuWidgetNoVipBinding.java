/*
 * Gives typed access to the muyu_widget_no_vip layout, whose RelativeLayout root contains a
 * LinearLayout with ID btn_open_vip. The inflate overloads delegate to bind, which throws a
 * NullPointerException carrying the resource name when that view is absent.
 */
package cn.drabevex.muyu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.drabevex.muyu.R;

public final class MuyuWidgetNoVipBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout btnOpenVip;

  private MuyuWidgetNoVipBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout btnOpenVip) {
    this.rootView = rootView;
    this.btnOpenVip = btnOpenVip;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MuyuWidgetNoVipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MuyuWidgetNoVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflation, so a call with true and a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.muyu_widget_no_vip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MuyuWidgetNoVipBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_open_vip;
      LinearLayout btnOpenVip = (LinearLayout) rootView.findViewById(id);
      if (btnOpenVip == null) {
        break missingId;
      }

      return new MuyuWidgetNoVipBinding((RelativeLayout) rootView, btnOpenVip);
    }
    // Only a break out of the block reaches this point, so id is btn_open_vip and the message
    // names that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
