/*
 * Shows a list of choices passed in as JSON string-array extras and returns the one the user taps
 * to the caller. onCreate reads the extras and finishes at once if any required extra is empty.
 * Otherwise it parses the names and values into two parallel lists and builds the title bar and a
 * recycler adapter. Each row's click packs chooseType, the name and the value into a RESULT_OK
 * intent and closes the screen. loadData gives the names to the adapter when the network is
 * connected and otherwise shows a retry message; both retry paths call loadData again.
 */
package cn.drabevex.easyandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;

public class EasyChooseActivity extends EasyActivity {
    protected Disposable disposable;
    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private TitleBar titleBar;
    private RecyclerView recyclerView;

    private CommonAdapter<String> adapter;

    protected String showNum;
    protected String title;
    protected String chooseType;
    /**
     * Parallel lists parsed from the names and values extras: the value returned for the label at
     * index i is the entry at index i of chooseValues.
     */
    protected List<String> chooseNames;
    protected List<String> chooseValues;

    @Override
    public void loadData() {
        // Offline, the loading layout shows the no-network tip, and tapping it runs this check
        // again, so the list is only handed over once a connection exists.
        if (NetworkUtils.isNetworkConnected(activity)) {
            // The adapter is given chooseNames, so each row's text is one name; the listener
            // reruns loadData when the user asks to retry.
            adapter.handleLoadResult(activity, loadingLayout, refreshLayout, recyclerView, 0, "", chooseNames, 1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        } else {
            loadingLayout.showTextWithListener(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showNum = ExtrasReader.getStringFromIntent(getIntent(), "showNum", "0");
        title = ExtrasReader.getStringFromIntent(getIntent(), "title", "");
        chooseType = ExtrasReader.getStringFromIntent(getIntent(), "chooseType", "");
        String chooseNameStr = ExtrasReader.getStringFromIntent(getIntent(), "names", "");
        String chooseValueStr = ExtrasReader.getStringFromIntent(getIntent(), "values", "");
        // Title, type, names and values are all required; returning before setContentView means no
        // view or adapter is ever built for an incomplete request.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(chooseType) || TextUtils.isEmpty(chooseNameStr) || TextUtils.isEmpty(chooseValueStr)) {
            finish();
            return;
        }
        chooseNames = JsonUtils.parseList(chooseNameStr, String.class);
        chooseValues = JsonUtils.parseList(chooseValueStr, String.class);
        setContentView(R.layout.common_list_recyclerview_activity);
        loadingLayout = ViewBinder.findView(self, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(self, R.id.refresh_layout);
        titleBar = ViewBinder.findView(self, R.id.titlebar);
        recyclerView = ViewBinder.findView(self, R.id.swipe_target);
        titleBar.setTitle(title);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));
        adapter = new CommonAdapter<String>(activity, R.layout.easy_choose_item) {
            @Override
            public void convert(ViewHolder holder, String chooseText, int position) {
                holder.setText(R.id.easy_choose_item_name, chooseText);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Name and value are both looked up by the row's position, so the two JSON
                        // arrays must share order, and values needs at least as many entries as
                        // names.
                        String chooseName = "";
                        if(chooseNames != null){ chooseName = chooseNames.get(position); }
                        String chooseValue = "";
                        if(chooseValues != null){ chooseValue = chooseValues.get(position); }
                        // If any piece is empty, the click does nothing and the screen stays open;
                        // for example, an empty string at that index of values makes the row
                        // inert.
                        if (!TextUtils.isEmpty(chooseType) && !TextUtils.isEmpty(chooseName) && !TextUtils.isEmpty(chooseValue)) {
                            setResult(RESULT_OK, new Intent().putExtra("chooseType", chooseType).putExtra("chooseName", chooseName).putExtra("chooseValue", chooseValue));
                            finishWithTransition(R.anim.easy_hold, R.anim.easy_hold);
                        }
                    }
                });
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }
}
