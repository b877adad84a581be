/*
 * Shows a single-page list of help documents fetched from the help document list endpoint, and
 * tapping an item opens that document as a url action. The intent extra showNumber, read in
 * onCreate with a default of "0", decides whether titles get numbers. loadData starts loading:
 * with a network it shows progress and calls onRefresh, otherwise it shows a no-network message
 * whose tap calls loadData again. Pull-to-refresh is turned off, so loadData and the retry
 * listener given to handleLoadResult are the only ways to reload. Items stay raw JsonObject
 * values, and their fields are read with JsonUtils.getString, which defaults to "".
 */
package cn.drabevex.android.help;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

@SuppressLint("InflateParams")
public class HelpListActivity extends EasyActivity {
    private LoadingLayout loadingLayout;
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private RefreshLayout refreshLayout;
    private HelpListAdapter adapter;
    /**
     * Only the exact value "1" turns numbering on; when the extra is missing, onCreate stores "0".
     */
    private String showNumber = "";

    @Override
    public void loadData() {
        if (NetworkUtils.isNetworkConnected(activity)) {
            loadingLayout.showProgress("");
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is read before the layout is set, so showNumber is fixed before any item is
        // bound.
        showNumber = ExtrasReader.getStringFromIntent(getIntent(), "showNumber", "" + 0);
        this.setContentView(R.layout.common_list_recyclerview_activity);
        loadingLayout = ViewBinder.findView(self, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(self, R.id.refresh_layout);
        titleBar = ViewBinder.findView(self, R.id.titlebar);
        recyclerView = ViewBinder.findView(self, R.id.swipe_target);
        titleBar.setTitle(R.string.help_list_title);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));

        adapter = new HelpListAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // The refresh gesture is disabled because the list is loaded as one page only.
        refreshLayout.setRefreshEnabled(false);
    }

    @SuppressLint("CheckResult")
    public void onRefresh() {
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        // The request sends no extra parameters and parses each returned item as a JsonObject.
        EasyHttp.post(activity).url("/api/helpDocument/list").observeToEasyList(JsonObject.class).subscribe(new Consumer<ListResponse<JsonObject>>() {
            @Override
            public void accept(@NonNull ListResponse<JsonObject> response) throws Throwable {
                HelpListActivity.this.showList(response);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable error) throws Throwable {
                // A failure is wrapped as code -1 with a null list, so errors follow the same
                // display path as results.
                showList(new ListResponse<JsonObject>(-1, error.getMessage(), null, null));
            }
        });
    }

    @SuppressLint("SetTextI18n")
    public void showList(ListResponse<JsonObject> response) {
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        // The page is always 1 here, matching the single request made by onRefresh.
        adapter.handleLoadResult(activity, loadingLayout, refreshLayout, recyclerView, response.code, response.message, response.list, 1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry goes through loadData, so the network is checked again before the next
                // request.
                HelpListActivity.this.loadData();
            }
        });
    }

    class HelpListAdapter extends CommonAdapter<JsonObject> {
        public HelpListAdapter(EasyActivity activity) {
            super(activity, R.layout.help_list_item);
        }

        @Override
        public void convert(ViewHolder viewHolder, final JsonObject ui, int i) {
            if (ui != null) {
                // Optionally prefix each title with its 1-based position
                if (TextUtils.equals(showNumber, "1")) {
                    // The number comes from the zero-based position, so position 0 with title
                    // "Start" shows "1、Start".
                    viewHolder.setText(R.id.help_list_item_name, (i + 1) + "、" + JsonUtils.getString(ui, "title", ""));
                } else {
                    viewHolder.setText(R.id.help_list_item_name, JsonUtils.getString(ui, "title", ""));
                }
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the guard reports a rapid click, the tap is dropped so the document
                        // is not opened twice.
                        if (RapidClickGuard.isRapidClick()) {
                            return;
                        }
                        // The document's id is appended to the help address as a query parameter,
                        // and an item without an id sends an empty value.
                        EasyTypeAction.startTypeAction(activity, "", "url", "https://docs.example/help?id=" + JsonUtils.getString(ui, "id", ""));
                    }
                });
            }
        }
    }
}
