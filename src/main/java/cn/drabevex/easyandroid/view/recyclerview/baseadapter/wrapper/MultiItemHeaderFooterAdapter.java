/*
 * Splits adapter positions into three ranges: headers first, then the data items, then footers.
 * Headers and footers each get a view type made from a base value plus their insertion index, and
 * onCreateViewHolder wraps the stored view for those types while passing every other type to the
 * superclass. Item positions are shifted back by the header count before they reach getItem and
 * bindItem. setData is the first-page entry point: it resets paging, fills the list and updates
 * the loading, refresh and list views together.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.helper.MessageUtil;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.delegate.ItemViewDelegate;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-type adapter with fixed header views before the items and footer views after them.
 * getItem and the item methods keep working on data indexes; the positions handed to the
 * delegates are adapter positions, so they count the headers.
 */
@SuppressLint("NotifyDataSetChanged")
public class MultiItemHeaderFooterAdapter<T> extends MultiItemTypeAdapter<T> {
    /**
     * Header types run 100000, 100001, and so on, and footer types run 200000 and up. Item view
     * types must stay clear of both ranges, because onCreateViewHolder checks header and footer
     * types before item types.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 100000;
    private static final int BASE_ITEM_TYPE_FOOTER = 200000;

    /**
     * Keyed by view type, with each value the ready-made view that is wrapped as-is into a holder.
     */
    private final SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private final SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

    public MultiItemHeaderFooterAdapter(EasyActivity activity, List<T> items) {
        super(activity, items);
    }

    public MultiItemHeaderFooterAdapter(EasyActivity activity) {
        this(activity, new ArrayList<T>());
    }

    public MultiItemHeaderFooterAdapter<T> addDelegate(ItemViewDelegate<T> itemViewDelegate) {
        addDefaultViewDelegate(itemViewDelegate);
        return this;
    }

    public void addHeaderView(View view) {
        // The key is the current count plus the base, so headers are contiguous from 100000 in the
        // order they were added. keyAt(position) relies on that contiguity.
        headerViews.put(headerViews.size() + BASE_ITEM_TYPE_HEADER, view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footerViews.put(footerViews.size() + BASE_ITEM_TYPE_FOOTER, view);
        notifyDataSetChanged();
    }

    public int getHeadersCount() {
        return headerViews.size();
    }

    public int getFootersCount() {
        return footerViews.size();
    }

    private boolean isHeaderPosition(int position) {
        // With 2 headers and 5 items, positions 0–1 are headers, 2–6 are items, and 7 and up are
        // footers.
        return position < getHeadersCount();
    }

    private boolean isFooterPosition(int position) {
        return position >= getHeadersCount() + super.getItemCount();
    }

    /**
     * Replaces the item at a data index, with the same rules as replaceItem.
     */
    public void setItem(int index, T item) {
        replaceItem(index, item);
    }

    /**
     * Shows a complete first page: the items replace the list, the loading and refresh states end,
     * and load-more stays on only while a full page came back. An empty list shows noDataTips with
     * the noDataIconRes icon above it.
     */
    public void setData(EasyActivity activity, LoadingLayout loadingLayout, RefreshLayout refreshLayout, RecyclerView recyclerView, int pageSize, String noDataTips, List<T> items, int noDataIconRes, View.OnClickListener listener) {
        setPageSize(pageSize);
        // Marks the list as holding only the first page.
        page = 1;
        setItems(items);
        if (loadingLayout != null) {
            loadingLayout.hide();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
            // Load-more stays on only for a full page, e.g. with pageSize 20, 20 items enable it
            // and 12 disable it. A null list disables it too.
            refreshLayout.setLoadEnabled(items != null && items.size() >= getPageSize());
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (getItems().size() <= 0 && loadingLayout != null) {
            // An icon resource of 0 or -1 means no icon. The drawable's bounds are set to its
            // intrinsic size so it is drawn at its natural size.
            Drawable icon = noDataIconRes != 0 && noDataIconRes != -1 ? ContextCompat.getDrawable(activity, noDataIconRes) : null;
            if (icon != null) {
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            }
            // The R.string.tips_no_result text is passed along with noDataTips as the fallback
            // message.
            loadingLayout.showTextWithOptions(MessageUtil.getMessage(activity, noDataTips, activity.getString(R.string.tips_no_result)), icon, listener);
        }
    }

    @Override
    public int getItemCount() {
        return getHeadersCount() + super.getItemCount() + getFootersCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return headerViews.keyAt(position);
        }
        if (isFooterPosition(position)) {
            // Converts the position to a footer index. With 2 headers and 5 items, position 8 is
            // footer index 1, which has type 200001.
            return footerViews.keyAt(position - getHeadersCount() - super.getItemCount());
        }
        if (hasItemDelegates()) {
            // The delegate tests the data item at position minus the header count, but receives
            // the adapter position.
            return delegates.getItemViewType(getItem(position - getHeadersCount()), position);
        }
        // Without delegates, the superclass decides the type from the data index.
        return super.getItemViewType(position - getHeadersCount());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header and footer types are matched before item types, so their stored views are wrapped
        // instead of inflated.
        if (headerViews.get(viewType) != null) {
            return ViewHolder.wrap(activity, headerViews.get(viewType));
        }
        if (footerViews.get(viewType) != null) {
            return ViewHolder.wrap(activity, footerViews.get(viewType));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Headers and footers are shown as they are; nothing is bound to them.
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            return;
        }
        // Binding receives the data item, not the adapter position's raw index.
        bindItem(holder, getItem(position - getHeadersCount()));
    }

    /**
     * In a grid, headers and footers take a whole row.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The lookup already on the manager is kept and asked about item positions, using
            // adapter positions that include the headers. A lookup set later replaces this
            // wrapper.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeaderPosition(position) || isFooterPosition(position)) {
                        // A header or footer fills the whole row, e.g. all 3 spans in a 3-column
                        // grid.
                        return gridLayoutManager.getSpanCount();
                    }
                    return spanSizeLookup != null ? spanSizeLookup.getSpanSize(position) : 1;
                }
            });
        }
    }
}
