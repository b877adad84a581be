/*
 * Repeats a multi-type list without end by folding every position the RecyclerView asks about back
 * onto a real item index before the view type is chosen or the holder is bound, so the delegates
 * only ever see indices inside the list.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

/**
 * Multi-type adapter that repeats its items endlessly, as a banner does. With more than one item
 * the adapter reports Integer.MAX_VALUE positions and position p shows item p % size; a single
 * item does not loop.
 */
public class MultiItemLoopAdapter<T> extends MultiItemTypeAdapter<T> {
    protected Context context;

    public MultiItemLoopAdapter(EasyActivity activity) {
        super(activity);
        this.context = activity;
    }

    public int getRealPosition(int position) {
        int size = super.getItemCount();
        // With 3 items, position 7 gives 7 % 3 = 1; an empty list or a position of zero or less
        // gives 0.
        return size == 0 || position <= 0 ? 0 : position % size;
    }

    @Override
    public int getItemCount() {
        int size = super.getItemCount();
        return size > 1 ? Integer.MAX_VALUE : size;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(getRealPosition(position));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int realPosition = getRealPosition(position);
        // The delegates receive the folded index, so they never see a looped position.
        delegates.convert(holder, getItem(realPosition), realPosition);
    }
}
