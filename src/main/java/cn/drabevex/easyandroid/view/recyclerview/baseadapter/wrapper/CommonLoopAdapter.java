/*
 * Registers, through addDefaultViewDelegate, one delegate that accepts every item, inflates
 * layoutId for it and forwards binding to bindItem. A subclass of the loop adapter therefore
 * writes only the binding code.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.delegate.ItemViewDelegate;

/**
 * Single-layout loop adapter. bindItem gets the item's index in the data list, not the endless
 * adapter position.
 */
public abstract class CommonLoopAdapter<T> extends MultiItemLoopAdapter<T> {

    public CommonLoopAdapter(EasyActivity activity, final int layoutId) {
        super(activity);
        addDefaultViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Every item, whatever its position, uses layoutId.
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
