/*
 * RecyclerView adapter that keeps an ordered item list together with a hash set used to skip
 * duplicates, and picks a layout and binder for each item through a delegate manager keyed by view
 * type. Mutators change the list and set together and then call notifyDataSetChanged. Paging state
 * (page, pageSize) is updated by handleLoadResult, which also resolves a LoadingLayout and
 * RefreshLayout after each page request and chooses between replacing and appending. Click and
 * long-click listeners are attached once when a holder is created and read the position at tap
 * time.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.helper.MessageUtil;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.delegate.ItemViewDelegate;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.delegate.ViewDelegateManager;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("NotifyDataSetChanged")
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected EasyActivity activity;
    protected ViewDelegateManager<T> delegates;
    protected List<T> items;
    /**
     * Mirror of items used for duplicate checks; it depends on the element type's equals and
     * hashCode, and every add or remove below updates both collections.
     */
    protected Set<T> uniqueItems;
    protected int page;
    /**
     * -1 means unset, in which case getPageSize falls back to the app-wide value from EasyHttp.
     */
    protected int pageSize = -1;
    /**
     * On by default; when on, an item already present is silently skipped by insert, add, replace
     * and setItems.
     */
    protected boolean distinct;
    protected ItemClickListener itemClickListener;

    public MultiItemTypeAdapter(EasyActivity activity, List<T> items) {
        this.activity = activity;
        delegates = new ViewDelegateManager<>();
        this.items = new ArrayList<>();
        this.uniqueItems = new HashSet<>();
        this.distinct = true;
        // Goes through setItems so the initial list is copied and deduplicated, not kept as the
        // caller's list.
        setItems(items);
    }

    public MultiItemTypeAdapter(EasyActivity activity) {
        this(activity, new ArrayList<>());
    }

    protected boolean hasItemDelegates() {
        return delegates.getItemViewDelegateCount() > 0;
    }

    public void addItem(T item) {
        insertItem(-1, item);
    }

    /**
     * A non-negative index inserts at that position (out-of-range indexes throw from List.add);
     * any negative index appends through addItems instead.
     */
    public void insertItem(int index, T item) {
        if (index > -1) {
            // Null items and, with distinct on, duplicates are dropped without notifying
            // observers.
            if (item == null || (distinct && uniqueItems.contains(item))) {
                return;
            }
            uniqueItems.add(item);
            items.add(index, item);
            notifyDataSetChanged();
        } else {
            List<T> items = new ArrayList<>();
            items.add(item);
            addItems(items);
        }
    }

    public MultiItemTypeAdapter<T> addViewDelegate(int viewType, ItemViewDelegate<T> itemViewDelegate) {
        delegates.addDelegate(viewType, itemViewDelegate);
        return this;
    }

    public MultiItemTypeAdapter<T> addDefaultViewDelegate(ItemViewDelegate<T> itemViewDelegate) {
        delegates.addDelegate(itemViewDelegate);
        return this;
    }

    public void addItems(List<T> items) {
        addItems(items, -1);
    }

    public void addItems(List<T> items, int pageSize) {
        if (items != null) {
            // A positive pageSize caps how many input positions are read, and skipped duplicates
            // still count: pageSize 3 over [a, a, b, c] adds only a and b.
            for (int i = 0; i < items.size() && (i < pageSize || pageSize <= 0); i++) {
                if (!distinct || !uniqueItems.contains(items.get(i))) {
                    this.uniqueItems.add(items.get(i));
                    this.items.add(items.get(i));
                }
            }
            notifyDataSetChanged();
        }
    }

    public void clear() {
        this.items.clear();
        this.uniqueItems.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // Out-of-range or negative positions give null instead of throwing, and that null is
        // passed on to the delegates.
        if (items != null && items.size() > 0 && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (hasItemDelegates()) {
            // With no delegates registered the adapter falls back to the base view type, and
            // onCreateViewHolder then finds no delegate to ask for a layout.
            return delegates.getItemViewType(getItem(position), position);
        }
        return super.getItemViewType(position);
    }

    public void bindItem(ViewHolder holder, T item) {
        // Uses the holder's binding position rather than the position passed to onBindViewHolder;
        // both agree during a normal bind.
        delegates.convert(holder, item, holder.getBindingAdapterPosition());
    }

    public List<T> getItems() {
        return items;
    }

    public int getPage() {
        // A page never set (0) is reported as 1, so callers can request the first page before any
        // result arrives.
        return page > 0 ? page : 1;
    }

    public int getPageSize() {
        return pageSize <= 0 ? EasyHttp.getPageSize(activity) : pageSize;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bindItem(holder, getItem(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layoutId = delegates.getItemViewDelegate(viewType).getItemViewLayoutId();
        ViewHolder holder = ViewHolder.inflate(activity, parent, layoutId);
        // Listeners are attached once per created holder, not on each bind, so they must read the
        // position at click time.
        setItemListeners(parent, holder, viewType);
        return holder;
    }

    public void removeItem(T item) {
        if (item != null) {
            uniqueItems.remove(item);
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * removeAll drops every element equal to any entry of the argument, including repeats kept
     * while distinct was off.
     */
    public void removeItems(List<T> items1) {
        if (items1 != null) {
            uniqueItems.removeAll(items1);
            items.removeAll(items1);
            notifyDataSetChanged();
        }
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public void replaceItem(int index, T item) {
        if (index > -1) {
            // With distinct on, replacing a slot with an equal item is refused, even if that slot
            // already holds the equal item.
            if (item == null || (distinct && uniqueItems.contains(item))) {
                return;
            }
            // The old value leaves the set before the new one is added, so the set keeps matching
            // the list.
            uniqueItems.remove(this.items.get(index));
            uniqueItems.add(item);
            this.items.set(index, item);
            notifyDataSetChanged();
        } else {
            List<T> items = new ArrayList<>();
            items.add(item);
            setItems(items);
        }
    }

    public void setSingleItem(T item) {
        replaceItem(-1, item);
    }

    public void setItems(List<T> items) {
        setItems(items, -1);
    }

    public void setItems(List<T> items, int pageSize) {
        // Clearing both collections before the loop means duplicates are judged only within the
        // new list, using the same pageSize cap as addItems.
        this.items.clear();
        this.uniqueItems.clear();
        if (items != null) {
            for (int i = 0; i < items.size() && (i < pageSize || pageSize <= 0); i++) {
                if (!distinct || !uniqueItems.contains(items.get(i))) {
                    this.uniqueItems.add(items.get(i));
                    this.items.add(items.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    protected void setItemListeners(ViewGroup parent, final ViewHolder holder, final int viewType) {
        // Subclasses can override isItemClickable to leave some view types without any listeners.
        if (!isItemClickable(viewType)) {
            return;
        }
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RapidClickGuard throttles repeated taps; long presses are not throttled.
                if (RapidClickGuard.isRapidClick()) {
                    return;
                }
                if (itemClickListener != null) {
                    int position = holder.getBindingAdapterPosition();
                    itemClickListener.onItemClick(v, holder, position);
                }
            }
        });
        holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    int position = holder.getBindingAdapterPosition();
                    return itemClickListener.onItemLongClick(v, holder, position);
                }
                return false;
            }
        });
    }

    protected boolean isItemClickable(int viewType) {
        return true;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // result 0 means the request succeeded
    public void handleLoadResult(final EasyActivity activity, LoadingLayout loadingLayout, RefreshLayout refreshLayout, RecyclerView recyclerView, int result, String message, List<T> items, final int currentPage, View.OnClickListener listener) {
        if (loadingLayout != null) {
            loadingLayout.hide();
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
        }
        // On success the list is replaced when currentPage is 1 and appended otherwise; page only
        // advances when the page is the first or brought items, so an empty page 3 leaves page at
        // 2.
        if (result == 0) {
            if (refreshLayout != null) {
                // Loading is marked finished only for a later page that came back empty, and
                // further loading is enabled only when this page brought items.
                refreshLayout.setLoadFinished(currentPage != 1 && (items == null || items.size() <= 0));
                refreshLayout.setLoadEnabled(items != null && items.size() > 0);
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (currentPage == 1 || (items != null && items.size() > 0)) {
                page = currentPage;
            }
            if (currentPage == 1) {
                setItems(items);
            } else {
                addItems(items);
            }
        }
        // The overlay's text is used only when the list ends empty; a failed later page with items
        // already shown gets a toast instead. Example: result 0, page 1, no items gives the
        // no-result text, and its tap dismisses and runs listener.
        if (result == 0 && this.getItems().size() <= 0) {
            if (loadingLayout != null) {
                loadingLayout.showTextWithListener(MessageUtil.getMessage(activity, message, activity.getString(R.string.tips_no_result)), listener);
            }
        } else if (result != 0 && this.getItems().size() <= 0) {
            if (loadingLayout != null) {
                loadingLayout.showTextWithListener(MessageUtil.getMessage(activity, message, activity.getString(R.string.tips_loading_error)), listener);
            }
        } else if (result != 0) {
            ToastUtils.showToast(activity, MessageUtil.getMessage(activity, message, activity.getString(R.string.tips_loading_error)));
        }
    }

    /**
     * Same page-1-replace, else-append rule as handleLoadResult, without touching page or any
     * loading view.
     */
    public void updateItems(List<T> items, int page) {
        if (page == 1) {
            setItems(items);
        } else {
            addItems(items);
        }
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public interface ItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
