/*
 * Registers delegates under integer view types in a SparseArrayCompat, which keeps them ordered by
 * key. It answers the adapter's two questions by scanning in that order: getItemViewType returns
 * the key of the first delegate that accepts an item, and convert hands binding to the first one
 * that accepts it. Both throw IllegalArgumentException when no delegate accepts, so every item
 * must be accepted by some registered delegate.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter.delegate;

import androidx.collection.SparseArrayCompat;

import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

/**
 * Keeps the delegates of a multi-type adapter by view type. The first delegate, in view type
 * order, whose isForViewType accepts an item is the one that creates and binds it.
 */
public class ViewDelegateManager<T> {
    private final SparseArrayCompat<ItemViewDelegate<T>> delegates = new SparseArrayCompat<>();

    public int getItemViewDelegateCount() {
        return delegates.size();
    }

    /**
     * Adds the delegate under the next free view type, which is the current count.
     */
    public ViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
        // When the count is already taken, the next free key is used. For example, with types 0
        // and 2 registered the count is 2, which is taken, so the delegate gets 3.
        int viewType = delegates.size();
        while (delegates.get(viewType) != null) {
            viewType++;
        }
        return addDelegate(viewType, delegate);
    }

    public ViewDelegateManager<T> addDelegate(int viewType, ItemViewDelegate<T> delegate) {
        // A second delegate for the same view type throws rather than replacing the first.
        if (delegates.get(viewType) != null) {
            throw new IllegalArgumentException("An ItemViewDelegate is already registered for the viewType = " + viewType);
        }
        delegates.put(viewType, delegate);
        return this;
    }

    public int getItemViewType(T item, int position) {
        // keyAt and valueAt walk the keys in ascending order, so a lower view type wins when two
        // delegates accept the same item.
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.valueAt(i).isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    public void convert(ViewHolder holder, T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    /**
     * Returns null for a view type with no delegate.
     */
    public ItemViewDelegate<T> getItemViewDelegate(int viewType) {
        return delegates.get(viewType);
    }
}
