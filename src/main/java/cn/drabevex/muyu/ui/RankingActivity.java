/*
 * Shows a score leaderboard that switches between "single" and "total" rankings. loadData checks
 * the network and calls onRefresh, which requests the list through ScoreRequests with the
 * game_user_oaid preference and the current user's id. The first three entries fill the header,
 * the rest go to RankingAdapter, and the payload's mineRanking.rownum shows the caller's own rank.
 * A nickname dialog saves the name to preferences; it opens by itself when no name is stored, and
 * from the title-bar edit icon. onLoadMore does nothing, so data comes only from onRefresh.
 */
package cn.drabevex.muyu.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.adplus.AdLoader2;
import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.LoadMoreListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.muyu.R;
import cn.drabevex.muyu.net.ScoreRequests;
import cn.drabevex.muyu.entitiy.RankScore;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class RankingActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {
    private RecyclerView recyclerView;
    private RankingAdapter rankingAdapter;
    private LinearLayout headerView;
    private RefreshLayout refreshLayout;
    private LoadingLayout loadingLayout;
    /**
     * Sent as the ranking type. It starts as "single", and the tab listener changes it only when a
     * different tab is checked, so re-checking the current tab does not reload.
     */
    private String rankType = "single";

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        TitleBar titleBar = ViewBinder.findView(self, R.id.titlebar);
        refreshLayout = ViewBinder.findView(self, R.id.refresh_layout);
        loadingLayout = ViewBinder.findView(self, R.id.loading_layout);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));
        titleBar.setTitle(R.string.title_ranking_title);
        titleBar.hideDividerLine();
        titleBar.addRightItemAt(0, 25, new TitleBar.BaseItem(R.drawable.ic_edit) {
            @Override
            public void onItemClick(View v) {
                showNicknameDialog();
            }
        });

        recyclerView = ViewBinder.findView(self, R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // Inflated with the list as parent for its layout params but not attached. The adapter
        // shows it above the rows, and it holds the top three entries and the nickname view.
        headerView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.activity_ranking_header, recyclerView, false);
        rankingAdapter = new RankingAdapter(activity, R.layout.activity_ranking_item);
        rankingAdapter.addHeaderView(headerView);
        recyclerView.setAdapter(rankingAdapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.bindRecyclerView(recyclerView, this);

        // Asks for a nickname on the first visit, when the nickName preference is missing or
        // empty. headerView already exists at this point, and the dialog's OK handler writes into
        // it.
        if (TextUtils.isEmpty(PreferenceUtils.getString(activity, "nickName", ""))) {
            showNicknameDialog();
        }
        ((RadioGroup) ViewBinder.findView(self, R.id.ranking_tablayout)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                // Any checked id other than radio_single counts as "total".
                String type = checkId == R.id.radio_single ? "single" : "total";
                if (rankType.equals(type)) {
                    return;
                }
                rankType = type;
                loadData();
            }
        });
        new AdLoader2().loadBannerAdDefault(activity, (ViewGroup) ViewBinder.findView(self, R.id.tool_vibrator_ad_layout), null);
    }

    @Override
    public void onRefresh() {
        // With no user the id sent is an empty string, and a missing game_user_oaid preference is
        // sent empty as well.
        UserBase user = UserManager.getUser(activity, false);
        ScoreRequests.getScoreList(activity, rankType, PreferenceUtils.getString(activity, "game_user_oaid", ""), user == null ? "" : user.getUserId())
                .observeToEasyList(RankScore.class)
                .subscribe(new Consumer<ListResponse<RankScore>>() {
                    @Override
                    public void accept(ListResponse<RankScore> result) throws Throwable {
                        loadingLayout.hide();
                        // The header is filled before the rows. A score that Long.parseLong
                        // rejects throws here, and RxJava passes that exception to the error
                        // consumer below.
                        showTopThree(result);
                        // The first three entries are shown in the header
                        List<RankScore> rest = result.list != null && result.list.size() > 3
                                ? result.list.subList(3, result.list.size()) : new ArrayList<RankScore>();
                        // Receives only entries from the fourth on, or an empty list when three or
                        // fewer came back: with five results, the rows show ranks 4 and 5.
                        rankingAdapter.handleLoadResult(activity, loadingLayout, refreshLayout, recyclerView, 0, "", rest, 1, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        // Stops the spinner after the adapter has the data. The error path also
                        // hides the loading overlay and stops the spinner, leaving the previous
                        // rows untouched.
                        refreshLayout.setRefreshing(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        AppLog.logError(throwable, throwable.getMessage());
                        loadingLayout.hide();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Worked example: 12345 becomes 12345 / 10000F = 1.2345, formatted as "1.2" plus "w". 10000
     * itself is not above the limit and stays "10000". The decimal separator follows the default
     * locale, and either string fills the text_ranking_score template.
     */
    private String formatScore(long scoreNum) {
        //大于1w展示以w的形式，并保留一位小数
        if (scoreNum > 10000) {
            DecimalFormat df = new DecimalFormat("0.0");
            String dis = df.format(scoreNum / 10000F) + "w";
            return String.format(getResources().getString(R.string.text_ranking_score), dis);
        } else {
            return String.format(getResources().getString(R.string.text_ranking_score), scoreNum + "");
        }
    }

    /**
     * Each header slot is filled only when the list reaches it, so with two results the third slot
     * keeps its previous text.
     */
    private void showTopThree(ListResponse<RankScore> result) {
        if (result.list != null && result.list.size() > 0) {
            ViewBinder.setText(headerView, R.id.text_name_first, result.list.get(0).getGameUserNickname());
            String score = formatScore(Long.parseLong(result.list.get(0).getScoreValue()));
            ViewBinder.setText(headerView, R.id.text_score_first, score);
        }
        if (result.list != null && result.list.size() > 1) {
            ViewBinder.setText(headerView, R.id.text_name_second, result.list.get(1).getGameUserNickname());
            ViewBinder.setText(headerView, R.id.text_score_second, formatScore(Long.parseLong(result.list.get(1).getScoreValue())));
        }
        if (result.list != null && result.list.size() > 2) {
            ViewBinder.setText(headerView, R.id.text_name_third, result.list.get(2).getGameUserNickname());
            ViewBinder.setText(headerView, R.id.text_score_third, formatScore(Long.parseLong(result.list.get(2).getScoreValue())));
        }

        // The payload is cast to a JsonObject. The caller's own rank is shown only when the
        // payload carries mineRanking, whose rownum is read as text into text_mine_ranking.
        JsonObject jObj = (JsonObject) result.payload;
        if (JsonUtils.hasKey(jObj, "mineRanking")) {
            JsonObject mineObj = jObj.getAsJsonObject("mineRanking");
            ViewBinder.setText(self, R.id.text_mine_ranking, mineObj.get("rownum").getAsString());
        }
    }

    @Override
    public void loadData() {
        // With a network, the progress view stays up until onRefresh's success or error handler
        // hides it. Without one, a no-network message is shown, and tapping it calls loadData
        // again.
        if (NetworkUtils.isNetworkConnected(activity)) {
            loadingLayout.showProgress(getString(R.string.loading));
            onRefresh();
        } else {
            loadingLayout.showTextWithListener(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    /**
     * Empty, so reaching the end of the list fetches nothing more.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * Prefilled with the stored nickName. OK saves whatever was typed, even an empty string, and
     * writes it into the header's item_nickName, showing text_ranking_unnamed when the name is
     * empty.
     */
    private void showNicknameDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_value_setting, null);
        Dialog dialog = new Dialog(activity, R.style.BottomSheetDialogStyle);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.CENTER);
        win.setContentView(view);

        // The attributes are read, widened to the parent width with content height, and set back.
        // The cast gives the WindowManager type that setAttributes takes.
        ViewGroup.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes((WindowManager.LayoutParams) lp);

        String defaultName = PreferenceUtils.getString(activity, "nickName", "");
        ViewBinder.setText(view, R.id.edit_value, defaultName);

        ViewBinder.setOnClickListener(view, R.id.btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View btnView) {
                String currentName = ((EditText) ViewBinder.findView(view, R.id.edit_value)).getText().toString();
                PreferenceUtils.putString(activity, "nickName", currentName);
                if (!TextUtils.isEmpty(currentName)) {
                    ViewBinder.setText(headerView, R.id.item_nickName, currentName);
                } else {
                    ViewBinder.setText(headerView, R.id.item_nickName, getText(R.string.text_ranking_unnamed));
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Inner rather than static so bindItem can call formatScore and the activity's getText.
     */
    public class RankingAdapter extends CommonHeaderFooterAdapter<RankScore> {

        public RankingAdapter(EasyActivity activity, int itemLayoutId) {
            super(activity, itemLayoutId);
        }

        @Override
        public void bindItem(ViewHolder holder, RankScore item, int position) {
            if (item != null) {
                // Rows continue after the three header ranks by adding 3 to the adapter position.
                holder.setText(R.id.item_tankingNum, "" + (position + 3));
                holder.setBackgroundResource(R.id.item_tankingNum, R.drawable.ranking_item_num_background);
                // An empty nickname shows the text_ranking_unnamed string. A score that is not a
                // plain integer makes Long.parseLong throw during binding.
                if (TextUtils.isEmpty(item.getGameUserNickname())) {
                    holder.setText(R.id.item_nickName, RankingActivity.this.getText(R.string.text_ranking_unnamed));
                } else {
                    holder.setText(R.id.item_nickName, item.getGameUserNickname());
                }
                holder.setText(R.id.item_tankingScore, formatScore(Long.parseLong(item.getScoreValue())));
            }
        }
    }

}
