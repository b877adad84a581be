/*
 * Holds a horizontal row of icon buttons and reports taps on them. Each addItem call records the
 * item's index at that moment, gives its ImageView a weight of 1 so all items share the width
 * equally, and installs a click listener. That listener drops rapid taps, then forwards the tap to
 * whatever OnBottomNavClickListener is set at tap time. The listener can therefore be set before
 * or after items are added.
 */
package cn.drabevex.easyandroid.view.bottomnavbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.util.res.DimenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom bar of equally wide icon buttons. Items are built with newItem, added in order with
 * addItem, and a tap reports the item and its index to the OnBottomNavClickListener.
 */
public class BottomNavBar extends LinearLayout {
    private final List<BottomNavItem> items = new ArrayList<>();
    private OnBottomNavClickListener onBottomNavClickListener;

    public BottomNavBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public BottomNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomNavItem newItem() {
        return new BottomNavItem(getContext());
    }

    public void addItem(final BottomNavItem item) {
        // The index is taken before the add, so the first item is 0, the second 1, and so on. The
        // click listener captures it.
        final int position = items.size();
        items.add(item);
        // Zero width with weight 1.0 splits the bar evenly, e.g. three items each get a third of
        // its width.
        addView(item.getView(), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0F));
        item.getView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RapidClickGuard.isRapidClick()) {
                    return;
                }
                // With no listener set, taps are ignored.
                if (onBottomNavClickListener != null) {
                    onBottomNavClickListener.onBottomNavClick(v, position, item);
                }
            }
        });
    }

    public void setOnBottomNavClickListener(OnBottomNavClickListener onBottomNavClickListener) {
        this.onBottomNavClickListener = onBottomNavClickListener;
    }

    public static class BottomNavItem {
        private final ImageView view;
        /**
         * Free caller data returned by getTag. It is a field of the item, separate from the
         * ImageView's own tag.
         */
        private Object tag;

        public BottomNavItem(Context context) {
            view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // 12dp padding above and below and none at the sides. CENTER_INSIDE shrinks a large
            // icon to fit but never enlarges a small one.
            int padding = DimenUtils.dpToPx(context, 12.0F);
            view.setPadding(0, padding, 0, padding);
        }

        /**
         * The setters return the item, so calls chain, as in newItem().setIcon(res).setTag(tag).
         */
        public BottomNavItem setIcon(int iconRes) {
            view.setImageResource(iconRes);
            return this;
        }

        public BottomNavItem setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public ImageView getView() {
            return view;
        }
    }

    public interface OnBottomNavClickListener {
        void onBottomNavClick(View v, int position, BottomNavItem item);
    }
}
