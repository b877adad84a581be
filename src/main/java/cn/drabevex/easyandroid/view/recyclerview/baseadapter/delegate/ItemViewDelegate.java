/*
 * The contract the delegate manager calls: isForViewType to pick a delegate, getItemViewLayoutId
 * to inflate a view, and convert to bind an item.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter.delegate;

import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

/**
 * One item layout of a multi-type list: which layout to inflate, which items it takes and how an
 * item is bound into the inflated views.
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
