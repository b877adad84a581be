/*
 * Binds the ranking header layout. inflate builds the view tree without attaching it, adds it to
 * the parent only when asked, and then always runs bind. bind looks up three name text views and
 * three score text views by id and stores them, with the root, in final fields that callers read
 * directly. If any required view is absent, bind throws a NullPointerException naming that id, so
 * a half-filled holder is never returned.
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

public final class ActivityRankingHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView nameFirst;

  @NonNull
  public final TextView nameSecond;

  @NonNull
  public final TextView nameThird;

  @NonNull
  public final TextView scoreFirst;

  @NonNull
  public final TextView scoreSecond;

  @NonNull
  public final TextView scoreThird;

  private ActivityRankingHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView nameFirst,
      @NonNull TextView nameSecond, @NonNull TextView nameThird, @NonNull TextView scoreFirst,
      @NonNull TextView scoreSecond, @NonNull TextView scoreThird) {
    this.rootView = rootView;
    this.nameFirst = nameFirst;
    this.nameSecond = nameSecond;
    this.nameThird = nameThird;
    this.scoreFirst = scoreFirst;
    this.scoreSecond = scoreSecond;
    this.scoreThird = scoreThird;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRankingHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a parent and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRankingHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from the parent
    // while leaving the add to the next step, so bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.activity_ranking_header, parent, false);
    if (attachToParent) {
      // Precondition: attachToParent true needs a non-null parent, or this call throws a
      // NullPointerException before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRankingHeaderBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view and reports its id.
    int id;
    // Ids are checked in field order and id holds the last one tried. For example, if
    // text_name_second and text_score_third are both absent, only text_name_second is reported.
    missingId: {
      id = R.id.text_name_first;
      TextView nameFirst = rootView.findViewById(id);
      if (nameFirst == null) {
        break missingId;
      }

      id = R.id.text_name_second;
      TextView nameSecond = rootView.findViewById(id);
      if (nameSecond == null) {
        break missingId;
      }

      id = R.id.text_name_third;
      TextView nameThird = rootView.findViewById(id);
      if (nameThird == null) {
        break missingId;
      }

      id = R.id.text_score_first;
      TextView scoreFirst = rootView.findViewById(id);
      if (scoreFirst == null) {
        break missingId;
      }

      id = R.id.text_score_second;
      TextView scoreSecond = rootView.findViewById(id);
      if (scoreSecond == null) {
        break missingId;
      }

      id = R.id.text_score_third;
      TextView scoreThird = rootView.findViewById(id);
      if (scoreThird == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root isn't a LinearLayout, even when every child
      // id was found.
      return new ActivityRankingHeaderBinding((LinearLayout) rootView, nameFirst, nameSecond,
          nameThird, scoreFirst, scoreSecond, scoreThird);
    }
    // getResourceName turns the numeric id into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
