/*
 * Shows a paged list of goods from the browsing history request. onCreate wires the title bar,
 * adapter and refresh layout. Refresh and load-more both go through load, which keeps only one
 * request alive and passes each answer to the adapter's handleLoadResult together with the page it
 * asked for.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.LoadMoreListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The goods the logged-in user has opened (the server keeps them from the user's goods detail
 * requests), newest first, as a paged list: pull to refresh loads page 1, the list's end the next.
 */
public class GoodsBrowsingHistoryActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {
    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Protected, like buildRequest, so a subclass can reuse the list with another request.
     */
    protected CommonHeaderFooterAdapter<Goods> adapter;
    /**
     * The request in flight, if any; load disposes it before starting the next one.
     */
    private Disposable loadingDisposable;

    /**
     * Public and static so the same request can be built outside this screen; count and page are
     * sent as text.
     */
    public static EasyHttpPost buildHistoryRequest(Context context, int count, int page) {
        return EasyHttp.post(context).url("/api/daogouGoods/goodsBrowsingHistory").cacheTime(0)
                .param("count", "" + count).param("page", page < 1 ? "1" : "" + page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findView calls, because they look up views inside it.
        setContentView(R.layout.common_list_recyclerview_activity);
        loadingLayout = ViewBinder.findView(self, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(self, R.id.refresh_layout);
        recyclerView = ViewBinder.findView(self, R.id.swipe_target);
        TitleBar titleBar = ViewBinder.findView(self, R.id.titlebar);
        titleBar.setTitle(R.string.goods_browsing_history_title);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));
        adapter = new CommonHeaderFooterAdapter<Goods>(activity, R.layout.goods_browsing_history_item) {
            @Override
            public void bindItem(ViewHolder holder, Goods item, int position) {
                if (item != null) {
                    // Uses the first image, or "" when the list is missing or empty; the
                    // placeholder drawable stands in until an image loads.
                    ImageLoader.with(activity).load(item.getImg() != null && item.getImg().size() > 0 ? item.getImg().get(0) : "")
                            .placeholder(R.drawable.banner_default)
                            .into((ImageView) holder.getView(R.id.goods_browsing_history_item_img));
                    // Appending "" turns a null name into the text "null" instead of passing null.
                    holder.setText(R.id.goods_browsing_history_item_name, item.getGoodsName() + "");
                    holder.setText(R.id.goods_browsing_history_item_price, "￥" + GoodsFormatter.formatCouponPrice(item));
                }
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // Binding the recycler view with this as the LoadMoreListener is what makes reaching the
        // end of the list call onLoadMore.
        refreshLayout.bindRecyclerView(recyclerView, this);
    }

    @Override
    public void loadData() {
        // Unlike a pull to refresh, this shows the full loading view first and then asks for page
        // 1.
        loadingLayout.showProgress("");
        onRefresh();
    }

    @Override
    public void onRefresh() {
        load(1);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the one the adapter holds; for example, with page 2 loaded it
        // asks for 3.
        load(adapter.getPage() + 1);
    }

    /** The request for one page of the list. */
    protected EasyHttpPost buildRequest(int page) {
        // The page size comes from the adapter, so the request and the adapter use the same size.
        return buildHistoryRequest(activity, adapter.getPageSize(), page);
    }

    /** One request at a time: a new one disposes the one still running. */
    private void load(int page) {
        // A finished activity starts no request.
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        // Disposing drops a late answer for an older page; for example, a pull to refresh during a
        // page 3 load keeps page 3 from landing after page 1.
        if (loadingDisposable != null && !loadingDisposable.isDisposed()) {
            loadingDisposable.dispose();
        }
        loadingDisposable = buildRequest(page).observeToEasyList(Goods.class)
                .subscribe(response -> showResult(response, page), throwable -> showResult(new ListResponse<>(-1, throwable.getMessage(), null, null), page));
    }

    private void showResult(ListResponse<Goods> response, int page) {
        // Checked again because the answer can arrive after the activity has finished.
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        adapter.handleLoadResult(activity, loadingLayout, refreshLayout, recyclerView, response.code, response.message, response.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry shows the loading view and starts again from page 1, whichever page
                // failed.
                loadData();
            }
        });
    }
}
