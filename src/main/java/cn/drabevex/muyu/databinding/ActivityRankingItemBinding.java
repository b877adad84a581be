/*
 * Binds one ranking row layout. bind finds the nickname, number and score text views under the
 * given root and keeps them with the root in final fields, so callers set row content without
 * searching the tree again. inflate creates the row detached, optionally adds it to a parent, and
 * then binds it. A missing view ends binding with a NullPointerException naming its id.
 */
package cn.drabevex.muyu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.drabevex.muyu.R;

public final class ActivityRankingItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView nickName;

  @NonNull
  public final TextView tankingNum;

  @NonNull
  public final TextView tankingScore;

  private ActivityRankingItemBinding(@NonNull LinearLayout rootView, @NonNull TextView nickName,
      @NonNull TextView tankingNum, @NonNull TextView tankingScore) {
    this.rootView = rootView;
    this.nickName = nickName;
    this.tankingNum = tankingNum;
    this.tankingScore = tankingScore;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRankingItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling inflate with a null parent and no attach, so the row has no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRankingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_ranking_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRankingItemBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its id.
    int id;
    // The three lookups run in a fixed order. If item_nickName is absent, the error names it even
    // when the other two are also missing.
    missingId: {
      id = R.id.item_nickName;
      TextView nickName = rootView.findViewById(id);
      if (nickName == null) {
        break missingId;
      }

      id = R.id.item_tankingNum;
      TextView tankingNum = rootView.findViewById(id);
      if (tankingNum == null) {
        break missingId;
      }

      id = R.id.item_tankingScore;
      TextView tankingScore = rootView.findViewById(id);
      if (tankingScore == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException after all
      // lookups have succeeded.
      return new ActivityRankingItemBinding((LinearLayout) rootView, nickName, tankingNum,
          tankingScore);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
