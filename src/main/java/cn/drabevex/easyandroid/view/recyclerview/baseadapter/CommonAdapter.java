/*
 * Single-layout adapter: it registers one default delegate that accepts every item, inflates the
 * given layout id and hands binding to the subclass's convert. Subclasses only implement convert,
 * while storage, deduplication and click handling come from MultiItemTypeAdapter.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.delegate.ItemViewDelegate;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T>
{
    public CommonAdapter(EasyActivity activity, final int layoutId, List<T> datas)
    {
        super(activity, datas);
        // Because isForViewType always returns true, this delegate matches every item, so any
        // delegate a subclass adds later must be registered with care to be chosen.
        addDefaultViewDelegate
                (
                        new ItemViewDelegate<T>()
                        {
                            @Override
                            public int getItemViewLayoutId()
                            {
                                return layoutId;
                            }

                            @Override
                            public boolean isForViewType(T item, int position)
                            {
                                return true;
                            }

                            @Override
                            public void convert(ViewHolder holder, T t, int position)
                            {
                                CommonAdapter.this.convert(holder, t, position);
                            }
                        }
                );
    }

    /**
     * Starts from an empty list that the caller fills later with setItems or addItems.
     */
    public CommonAdapter(EasyActivity activity, int layoutId) {
        this(activity, layoutId, new ArrayList<T>());
    }

    /**
     * Called for each bind with the item and the holder's current adapter position.
     */
    public abstract void convert(ViewHolder holder, T t, int position);

}
