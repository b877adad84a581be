/*
 * Wraps an inflated muyu_widget_content layout in one object that holds typed references to its
 * RelativeLayout root and seven child views. Both inflate overloads build the view tree and hand
 * its root to bind. bind looks up each required child by ID and creates the object only when all
 * of them are found. The first missing ID stops the lookup and is reported by resource name in a
 * NullPointerException.
 */
package cn.drabevex.muyu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.drabevex.muyu.R;

public final class MuyuWidgetContentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnRefresh;

  @NonNull
  public final ImageView btnSetting;

  @NonNull
  public final LinearLayout layoutMuyu;

  @NonNull
  public final ImageView muyu;

  @NonNull
  public final ImageView muyuBackground;

  @NonNull
  public final TextView textCount;

  @NonNull
  public final LinearLayout wigetLayout;

  private MuyuWidgetContentBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btnRefresh,
      @NonNull ImageView btnSetting, @NonNull LinearLayout layoutMuyu, @NonNull ImageView muyu,
      @NonNull ImageView muyuBackground, @NonNull TextView textCount,
      @NonNull LinearLayout wigetLayout) {
    this.rootView = rootView;
    this.btnRefresh = btnRefresh;
    this.btnSetting = btnSetting;
    this.layoutMuyu = layoutMuyu;
    this.muyu = muyu;
    this.muyuBackground = muyuBackground;
    this.textCount = textCount;
    this.wigetLayout = wigetLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MuyuWidgetContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MuyuWidgetContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToParent false and the view is added afterwards, so bind
    // always receives the inflated layout itself rather than the parent. A non-null parent is
    // needed when attachToParent is true.
    View root = inflater.inflate(R.layout.muyu_widget_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MuyuWidgetContentBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the last ID tried, so a break out of this labelled block leaves it at the first
    // view not found; a missing text_count, for example, skips the wiget_layout lookup and
    // text_count is the ID reported.
    missingId: {
      id = R.id.btn_refresh;
      ImageView btnRefresh = (ImageView) rootView.findViewById(id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btn_setting;
      ImageView btnSetting = (ImageView) rootView.findViewById(id);
      if (btnSetting == null) {
        break missingId;
      }

      id = R.id.layout_muyu;
      LinearLayout layoutMuyu = (LinearLayout) rootView.findViewById(id);
      if (layoutMuyu == null) {
        break missingId;
      }

      id = R.id.muyu;
      ImageView muyu = (ImageView) rootView.findViewById(id);
      if (muyu == null) {
        break missingId;
      }

      id = R.id.muyu_background;
      ImageView muyuBackground = (ImageView) rootView.findViewById(id);
      if (muyuBackground == null) {
        break missingId;
      }

      id = R.id.text_count;
      TextView textCount = (TextView) rootView.findViewById(id);
      if (textCount == null) {
        break missingId;
      }

      id = R.id.wiget_layout;
      LinearLayout wigetLayout = (LinearLayout) rootView.findViewById(id);
      if (wigetLayout == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so binding a root of another type throws
      // ClassCastException instead of the missing-view error.
      return new MuyuWidgetContentBinding((RelativeLayout) rootView, btnRefresh, btnSetting,
          layoutMuyu, muyu, muyuBackground, textCount, wigetLayout);
    }
    // Reached only through a break, because the block otherwise ends in a return.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
