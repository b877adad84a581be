/*
 * Shows a paged, pull-to-refresh list of specials. EasyActivity.onResume calls loadData once, and
 * loadData either shows progress and runs onRefresh, or shows a tappable no-network message.
 * onRefresh asks for page 1 and onLoadMore for the adapter's page plus one. Both send success and
 * failure through showResult, which passes everything to the adapter's handleLoadResult. The
 * loadingDisposable field is shared by both paths: starting a request disposes any request still
 * running.
 */
package cn.drabevex.dailycoupon.ui.special;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.swiperefreshlayout.LoadMoreListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class SpecialListActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {
    private TitleBar titleBar;
    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SpecialListAdapter adapter;
    /**
     * The single request in flight; disposing it before a new one starts keeps an older page from
     * arriving after a newer request.
     */
    protected Disposable loadingDisposable;

    @Override
    public void onLoadMore() {
        // Once the activity is finishing, no request is started.
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        if (loadingDisposable != null && !loadingDisposable.isDisposed()) {
            loadingDisposable.dispose();
        }
        // The next page comes from the adapter's current page: if the adapter is on page 2, this
        // requests page 3 with the adapter's page size.
        loadingDisposable = SpecialApi.getSpecialList(activity,
                adapter.getPageSize(),
                adapter.getPage() + 1
        ).observeToEasyList(Special.class).subscribe(new Consumer<ListResponse<Special>>() {
            @Override
            public void accept(@NonNull ListResponse<Special> emoji) throws Throwable {
                // The page number is read from the adapter again when the answer arrives.
                showResult(emoji, adapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // A failure is wrapped as a ListResponse with code -1, the throwable's message and
                // no list, so errors reach the adapter by the same route as server replies.
                showResult(new ListResponse<>(-1, throwable.getMessage(), null, null), adapter.getPage() + 1);
            }
        });
    }

    @Override
    public void loadData() {
        if (NetworkUtils.isNetworkConnected(activity)) {
            // Progress is shown first, then the list is refetched from page 1.
            loadingLayout.showProgress("");
            onRefresh();
        } else {
            // Offline, no request is made; tapping the message calls loadData again, which
            // rechecks the network.
            loadingLayout.showTextWithListener(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_recyclerview_activity);
        // The views must be bound here, because loadData (called from EasyActivity.onResume, after
        // onCreate) uses loadingLayout and adapter.
        loadingLayout = ViewBinder.findView(self, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(self, R.id.refresh_layout);
        titleBar = ViewBinder.findView(self, R.id.titlebar);
        recyclerView = ViewBinder.findView(self, R.id.swipe_target);

        titleBar.setTitle(R.string.special_list_title);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));
        adapter = new SpecialListAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // Binding the recycler view with this activity as LoadMoreListener is what makes scrolling
        // call onLoadMore.
        refreshLayout.bindRecyclerView(recyclerView, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the refresh spinner stops on pause; a running request is not disposed, and its
        // result is still applied through showResult.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        if (loadingDisposable != null && !loadingDisposable.isDisposed()) {
            loadingDisposable.dispose();
        }
        // Refresh always asks for page 1, whatever page the adapter is on.
        loadingDisposable = SpecialApi.getSpecialList(activity,
                adapter.getPageSize(),
                1
        ).observeToEasyList(Special.class).subscribe(new Consumer<ListResponse<Special>>() {
            @Override
            public void accept(@NonNull ListResponse<Special> emoji) throws Throwable {
                showResult(emoji, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                showResult(new ListResponse<>(-1, throwable.getMessage(), null, null), 1);
            }
        });
    }

    /**
     * p is the page the response belongs to, 1 for refresh and the next page for load-more; on the
     * error path response.list is null. The click listener handed over lets the adapter's error
     * view retry through loadData.
     */
    public void showResult(ListResponse<Special> response, int p) {
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        adapter.handleLoadResult(activity, loadingLayout, refreshLayout, recyclerView, response.code, response.message, response.list, p, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }
}
