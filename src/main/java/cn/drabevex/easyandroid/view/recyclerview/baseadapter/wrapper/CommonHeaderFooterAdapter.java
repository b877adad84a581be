/*
 * Registers one delegate in the constructor that accepts every item, inflates layoutId for it and
 * forwards binding to bindItem. A subclass therefore supplies only the binding code, and it
 * inherits header and footer support from the parent adapter.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.delegate.ItemViewDelegate;

/**
 * Single-layout adapter with header and footer views. Subclasses only implement bindItem, whose
 * position is the adapter position and so counts the headers.
 */
public abstract class CommonHeaderFooterAdapter<T> extends MultiItemHeaderFooterAdapter<T> {

    public CommonHeaderFooterAdapter(EasyActivity activity, final int layoutId) {
        super(activity);
        addDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Accepts every item at every position, so no item is ever left without a
                // delegate.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                bindItem(holder, t, position);
            }
        });
    }

    public abstract void bindItem(ViewHolder holder, T item, int position);
}
