/*
 * A PagerAdapter that keeps a list of items, inflates one layout per page and passes each page to
 * the subclass's bindView. The list and a companion hash set change together; the set matters only
 * when uniqueItems is on, and then it rejects items already present. Every mutation calls
 * notifyDataSetChanged. The class also holds paging state, a load mode and a page size, which
 * showLoadResult uses to replace or append a fetched page and to show empty, error or toast
 * feedback.
 */
package cn.drabevex.easyandroid.view.viewpager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.helper.MessageUtil;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class EasyViewPagerAdapter<T> extends PagerAdapter {
    protected EasyActivity activity;
    protected List<T> items;
    /**
     * Mirrors items for fast duplicate checks. It is kept in step on every add, remove and clear,
     * even while uniqueItems is off.
     */
    protected Set<T> itemSet;
    protected LayoutInflater inflater;
    protected int layoutId;

    /**
     * 1 means the last load replaced the list, and any other value means it appended. The field is
     * 0 until a load sets it, and getLoadMode reports 0 as 1.
     */
    protected int loadMode;
    /**
     * Any non-positive value falls back to EasyHttp's page size for the activity.
     */
    protected int pageSize = -1;

    /**
     * Must be set before items are added. setItems runs in the constructor while this is still
     * false, so duplicates passed there are kept.
     */
    protected boolean uniqueItems;

    public EasyViewPagerAdapter(EasyActivity activity, int layoutId) {
        this(activity, layoutId, null);
    }

    public abstract void bindView(View view, T item, int position);

    public EasyViewPagerAdapter(EasyActivity activity, int layoutId, List<T> items) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.layoutId = layoutId;
        this.items = new ArrayList<>();
        this.itemSet = new HashSet<T>();
        // A null list leaves the adapter empty.
        setItems(items);
    }

    public void insertItem(int index, T item) {
        // A negative index appends instead. The item is wrapped in a list and sent through
        // addItems, which does not filter out a null item the way the indexed path does.
        if (index > -1) {
            // Rejects null and, when uniqueItems is on, an item already in the set. An index past
            // the list size throws IndexOutOfBoundsException.
            if (item != null && (!uniqueItems || (uniqueItems && !itemSet.contains(item)))) {
                itemSet.add(item);
                items.add(index, item);
                notifyDataSetChanged();
            }
        } else {
            List<T> items = new ArrayList<>();
            items.add(item);
            appendItems(items);
        }
    }

    public void addItem(T item) {
        insertItem(-1, item);
    }

    public void appendItems(List<T> items) {
        addItems(items, -1);
    }

    public void addItems(List<T> items, int count) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // A count of zero or less means no limit. With count 2 and five items, only the
                // first two are considered, and duplicate filtering may add fewer.
                if (i >= count && count > 0) {
                    break;
                }
                if (!uniqueItems || (uniqueItems && !itemSet.contains(items.get(i)))) {
                    itemSet.add(items.get(i));
                    this.items.add(items.get(i));
                }
            }
            // This fires even when nothing was added.
            notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are the inflated views themselves, which matches the identity check in
        // isViewFromObject.
        container.removeView((View) object);
    }

    public void clearItems() {
        this.items.clear();
        this.itemSet.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public T getItem(int position) {
        // Subclasses remap the pager position first. An out-of-range position gives null, so
        // bindView must accept null.
        position = getRealPosition(position);
        return items != null && items.size() > 0 && position >= 0 && position < items.size() ? getItems().get(position) : null;
    }

    public List<T> getItems() {
        return items;
    }

    public int getStartPosition() {
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflates, binds, then attaches; the view itself becomes the page key.
        View itemView = inflateItemView(container, position);
        bindView(itemView, getItem(position), position);
        container.addView(itemView);
        return itemView;
    }

    public int getLoadMode() {
        return loadMode > 0 ? loadMode : 1;
    }

    public int getPageSize() {
        // For example, pageSize -1 uses the EasyHttp page size, while 20 stays 20.
        return pageSize <= 0 ? EasyHttp.getPageSize(activity) : pageSize;
    }

    public int getRealPosition(int position) {
        return position;
    }

    public T getItemAt(int position) {
        return getItem(position);
    }

    /**
     * The real data size, unlike getCount, which a subclass may inflate.
     */
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public View inflateItemView(ViewGroup parent, int position) {
        // attachToRoot is false because instantiateItem adds the view itself.
        return inflater.inflate(layoutId, parent, false);
    }

    public void removeItem(T item) {
        if (item != null) {
            itemSet.remove(item);
            // List.remove(Object) drops only the first equal element, but the set entry is removed
            // anyway.
            this.items.remove(item);
            notifyDataSetChanged();
        }
    }

    public void removeItems(List<T> items) {
        if (items != null) {
            itemSet.removeAll(items);
            // removeAll drops every equal element from the list.
            this.items.removeAll(items);
            notifyDataSetChanged();
        }
    }

    public void setUniqueItems(boolean uniqueItems) {
        this.uniqueItems = uniqueItems;
    }

    public void setItem(int index, T item) {
        if (index > -1) {
            // With uniqueItems on, an item equal to one already present is rejected, even at its
            // own index. The old item's set entry is dropped before the new one is added.
            if (item != null && (!uniqueItems || (uniqueItems && !itemSet.contains(item)))) {
                itemSet.remove(items.get(index));
                itemSet.add(item);
                items.set(index, item);
                notifyDataSetChanged();
            }
        } else {
            // A negative index replaces the whole list with just this item.
            List<T> items = new ArrayList<>();
            items.add(item);
            setItems(items);
        }
    }

    public void setSingleItem(T item) {
        setItem(-1, item);
    }

    public void setItems(List<T> items) {
        setItemsUpTo(items, -1);
    }

    public void setItemsUpTo(List<T> items, int count) {
        // Clears before refilling, so a null list empties the adapter.
        this.items.clear();
        this.itemSet.clear();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (i >= count && count > 0) {
                    break;
                }
                if (!uniqueItems || (uniqueItems && !itemSet.contains(items.get(i)))) {
                    itemSet.add(items.get(i));
                    this.items.add(items.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    public void showLoadResult(EasyActivity activity, LoadingLayout loadingLayout, EasyViewPager viewPager, int code, String msg, List<T> items, int loadMode, View.OnClickListener tipsListener) {
        if (loadingLayout != null) {
            loadingLayout.hide();
        }
        // Code 0 is success; every other code is treated as a failure.
        if (code == 0) {
            if (viewPager != null) {
                viewPager.setVisibility(View.VISIBLE);
            }
            // The load mode is recorded only for a refresh or a non-empty page, so an empty
            // appended page leaves the previous mode in place.
            if (loadMode == 1 || (items != null && items.size() > 0)) {
                this.loadMode = loadMode;
            }
            // Decides by the parameter, not the stored field.
            if (loadMode == 1) {
                setItems(items);
            } else {
                appendItems(items);
            }
        }
        // There are three outcomes. Success with no items shows the no-result text in the layout.
        // Failure with no items shows the error text. Failure with items still held shows only a
        // toast, so the current pages stay visible. Each message is built from msg with the
        // resource text as the default.
        if (code == 0 && getItems().size() <= 0) {
            if (loadingLayout != null) {
                loadingLayout.showTextWithListener(MessageUtil.getMessage(activity, msg, activity.getString(R.string.tips_no_result)), tipsListener);
            }
        } else if (code != 0 && getItems().size() <= 0) {
            if (loadingLayout != null) {
                loadingLayout.showTextWithListener(MessageUtil.getMessage(activity, msg, activity.getString(R.string.tips_loading_error)), tipsListener);
            }
        } else {
            if (code != 0) {
                ToastUtils.showToast(activity, MessageUtil.getMessage(activity, msg, activity.getString(R.string.tips_loading_error)));
            }
        }
    }

    public void updateItems(List<T> items, int loadMode) {
        // Makes the same replace-or-append choice as showLoadResult, but gives no feedback and
        // does not record loadMode.
        if (loadMode == 1) {
            setItemsUpTo(items, -1);
        } else {
            appendItems(items);
        }
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

}
