package cn.drabevex.android.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsApi;
import cn.drabevex.dailycoupon.ui.goods.GoodsFormatter;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.LoadMoreListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The shopping guide's goods list (GoodsApi), paged; tapping a goods returns RESULT_OK with
 * "goods" = its JSON, for the goods of a new post (CirclePostAddActivity).
 */
public class CircleGoodsChooseActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {
    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CommonAdapter<Goods> adapter;
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_recyclerview_activity);
        loadingLayout = ViewBinder.findView(self, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(self, R.id.refresh_layout);
        recyclerView = ViewBinder.findView(self, R.id.swipe_target);
        TitleBar titleBar = ViewBinder.findView(self, R.id.titlebar);
        titleBar.setTitle(R.string.circle_goods_choose_title);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));

        adapter = new CommonAdapter<Goods>(activity, R.layout.goods_browsing_history_item) {
            @Override
            public void convert(ViewHolder holder, Goods goods, int position) {
                if (goods == null) {
                    return;
                }
                ImageLoader.with(activity).load(goods.getImg() != null && goods.getImg().size() > 0 ? goods.getImg().get(0) : "")
                        .placeholder(R.drawable.banner_default)
                        .into((ImageView) holder.getView(R.id.goods_browsing_history_item_img));
                holder.setText(R.id.goods_browsing_history_item_name, goods.getGoodsName() + "");
                holder.setText(R.id.goods_browsing_history_item_price, "￥" + GoodsFormatter.formatCouponPrice(goods));
            }
        };
        adapter.setItemClickListener(new MultiItemTypeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Goods goods = adapter.getItem(position);
                if (goods != null) {
                    setResult(RESULT_OK, new Intent().putExtra("goods", JsonUtils.toJson(goods)));
                    finish();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.bindRecyclerView(recyclerView, this);
    }

    @Override
    public void loadData() {
        loadingLayout.showProgress("");
        onRefresh();
    }

    @Override
    public void onRefresh() {
        load(1);
    }

    @Override
    public void onLoadMore() {
        load(adapter.getPage() + 1);
    }

    /** One request at a time: a new one disposes the one still running. */
    private void load(int page) {
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = GoodsApi.buildGoodsListRequest(activity, "", "", adapter.getPageSize(), page).observeToEasyList(Goods.class)
                .subscribe(response -> showList(response, page), throwable -> showList(new ListResponse<>(-1, throwable.getMessage(), null, null), page));
    }

    private void showList(ListResponse<Goods> response, int page) {
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        adapter.handleLoadResult(activity, loadingLayout, refreshLayout, recyclerView, response.code, response.message, response.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }
}
