/*
 * Binds the ranking layout's views to typed fields: a loading container and a refresh container, a
 * RadioGroup with two buttons, a list, two text views, the title bar and an ad container. inflate
 * builds the tree detached and passes its root to bind. bind looks up ten required views by id and
 * throws NullPointerException naming the first one missing. The root is cast to RelativeLayout and
 * returned by getRoot.
 */
package cn.drabevex.muyu.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.muyu.R;

public final class ActivityRankingBinding implements ViewBinding {
  /**
   * Top-level view of the layout, returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Each public field is found by its matching id in bind, and is non-null once the binding
   * exists.
   */
  @NonNull
  public final LoadingLayout loadingLayout;

  @NonNull
  public final RadioButton radioSingle;

  @NonNull
  public final RadioButton radioTotal;

  @NonNull
  public final RadioGroup rankingTablayout;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RefreshLayout refreshLayout;

  @NonNull
  public final TextView textMineRanking;

  @NonNull
  public final TextView textMineTitle;

  @NonNull
  public final TitleBar titlebar;

  @NonNull
  public final FrameLayout toolVibratorAdLayout;

  /**
   * Private, so the only way to get an instance is through bind's complete set of lookups.
   */
  private ActivityRankingBinding(@NonNull RelativeLayout rootView,
      @NonNull LoadingLayout loadingLayout, @NonNull RadioButton radioSingle,
      @NonNull RadioButton radioTotal, @NonNull RadioGroup rankingTablayout,
      @NonNull RecyclerView recyclerView, @NonNull RefreshLayout refreshLayout,
      @NonNull TextView textMineRanking, @NonNull TextView textMineTitle,
      @NonNull TitleBar titlebar, @NonNull FrameLayout toolVibratorAdLayout) {
    this.rootView = rootView;
    this.loadingLayout = loadingLayout;
    this.radioSingle = radioSingle;
    this.radioTotal = radioTotal;
    this.rankingTablayout = rankingTablayout;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.textMineRanking = textMineRanking;
    this.textMineTitle = textMineTitle;
    this.titlebar = titlebar;
    this.toolVibratorAdLayout = toolVibratorAdLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRankingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRankingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the layout root as the returned view. It is added to
    // parent afterwards only on request, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_ranking, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRankingBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; after a break it identifies the absent view.
    int id;
    // Any failed lookup breaks out of this labeled block, skipping construction and landing on the
    // throw.
    missingId: {
      id = R.id.loading_layout;
      LoadingLayout loadingLayout = rootView.findViewById(id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.radio_single;
      RadioButton radioSingle = rootView.findViewById(id);
      if (radioSingle == null) {
        break missingId;
      }

      id = R.id.radio_total;
      RadioButton radioTotal = rootView.findViewById(id);
      if (radioTotal == null) {
        break missingId;
      }

      id = R.id.ranking_tablayout;
      RadioGroup rankingTablayout = rootView.findViewById(id);
      if (rankingTablayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refresh_layout;
      RefreshLayout refreshLayout = rootView.findViewById(id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.text_mine_ranking;
      TextView textMineRanking = rootView.findViewById(id);
      if (textMineRanking == null) {
        break missingId;
      }

      id = R.id.text_mine_title;
      TextView textMineTitle = rootView.findViewById(id);
      if (textMineTitle == null) {
        break missingId;
      }

      id = R.id.titlebar;
      TitleBar titlebar = rootView.findViewById(id);
      if (titlebar == null) {
        break missingId;
      }

      id = R.id.tool_vibrator_ad_layout;
      FrameLayout toolVibratorAdLayout = rootView.findViewById(id);
      if (toolVibratorAdLayout == null) {
        break missingId;
      }

      // Reached only when all ten views were found; a root that is not a RelativeLayout fails the
      // cast with ClassCastException.
      return new ActivityRankingBinding((RelativeLayout) rootView, loadingLayout, radioSingle,
          radioTotal, rankingTablayout, recyclerView, refreshLayout, textMineRanking, textMineTitle,
          titlebar, toolVibratorAdLayout);
    }
    // Converts the numeric id into its package:type/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
