/*
 * Draws a banner's page dots as plain Views in a RecyclerView. The owner calls setItemCount with
 * the number of entries and setCurrentPosition whenever the page changes, and each call redraws
 * every dot. Each bound dot gets a fresh oval drawable: opaque white when highlighted,
 * half-transparent white otherwise.
 */
package cn.drabevex.easyandroid.view.banner;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;

/**
 * Row of dots under a banner, one per banner item. currentPosition is the banner's adapter
 * position, which grows without bound in a looping banner; the dot at currentPosition % count is
 * the highlighted one.
 */
@SuppressLint("NotifyDataSetChanged")
public class EasyBannerIndicatorAdapter extends RecyclerView.Adapter<ViewHolder> {
    private int itemCount;
    /**
     * The raw banner position, for example 7 with 3 items highlights dot 1.
     */
    private int currentPosition;

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        // A full redraw is used because both the previously and the newly highlighted dots change.
        notifyDataSetChanged();
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View dot = new View(parent.getContext());
        // Each dot is 6dp wide, with 3dp margins on both sides, leaving 6dp between neighbours.
        int size = DimenUtils.dpToPx(parent.getContext(), 6.0F);
        int margin = DimenUtils.dpToPx(parent.getContext(), 3.0F);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(size, size);
        layoutParams.setMargins(margin, 0, margin, 0);
        dot.setLayoutParams(layoutParams);
        return ViewHolder.wrap(parent.getContext(), dot);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // The itemCount check keeps the modulo from dividing by zero. An alpha of 0x80 makes the
        // other dots about half transparent.
        drawable.setColor(itemCount > 0 && position == currentPosition % itemCount ? 0xFFFFFFFF : 0x80FFFFFF);
        holder.itemView.setBackground(drawable);
    }
}
