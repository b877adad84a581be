/*
 * Reuses the browsing-history list screen so the user can pick one goods. It replaces the request
 * the parent pages through and the title, and turns an item tap into a result for the caller.
 */
package cn.drabevex.android.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsApi;
import cn.drabevex.dailycoupon.ui.goods.GoodsBrowsingHistoryActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.http.EasyHttpPost;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

/**
 * The shopping guide's goods list (GoodsApi), paged as the browsing history's list; tapping a
 * goods returns RESULT_OK with "goods" = its JSON, for the goods of a new post
 * (CirclePostAddActivity).
 */
public class CircleGoodsChooseActivity extends GoodsBrowsingHistoryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewBinder.<TitleBar>findView(self, R.id.titlebar).setTitle(R.string.circle_goods_choose_title);
        adapter.setItemClickListener(new MultiItemTypeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // getItem may yield null; a null item leaves the screen open with no result set.
                Goods goods = adapter.getItem(position);
                if (goods != null) {
                    // Sent as a JSON string, so the receiver rebuilds the Goods from text.
                    setResult(RESULT_OK, new Intent().putExtra("goods", JsonUtils.toJson(goods)));
                    finish();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // A long press is not consumed and does nothing here.
                return false;
            }
        });
    }

    @Override
    protected EasyHttpPost buildRequest(int page) {
        // The parent calls this for each page. Both leading filter arguments are empty, and the
        // page size comes from the adapter, so the requests match the list's paging.
        return GoodsApi.buildGoodsListRequest(activity, "", "", adapter.getPageSize(), page);
    }
}
