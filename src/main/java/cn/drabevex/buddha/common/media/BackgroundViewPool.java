/*
 * Keeps one process-wide pool of RisingTextView instances and hands out a detached one for reuse.
 * It creates and records a new view only when every pooled view is attached.
 */
package cn.drabevex.buddha.common.media;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.buddha.common.view.RisingTextView;

public class BackgroundViewPool {
    /**
     * Views are added here but never removed, so the pool grows to the largest number attached at
     * once.
     */
    private List<RisingTextView> views = new ArrayList<>();
    private static BackgroundViewPool instance;

    public static BackgroundViewPool getInstance() {
        if (instance == null) {
            instance = new BackgroundViewPool();
        }
        return instance;
    }

    public int size() {
        return views.size();
    }

    public RisingTextView obtainView(Context context, String text, int textColor) {
        RisingTextView risingTextView = null;
        if (views != null && views.size() > 0) {
            for (RisingTextView view : views) {
                // The first view that is not attached is reused, and it keeps the layout params it
                // already had.
                if (!view.isAttached()) {
                    risingTextView = view;
                    break;
                }
            }
        }
        if (risingTextView == null) {
            risingTextView = new RisingTextView(context);
            // 设置布局参数
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            risingTextView.setLayoutParams(layoutParams);
            views.add(risingTextView);
        }
        // Color and text are set on reused and new views alike, overwriting whatever was left from
        // earlier use.
        risingTextView.setTextColor(textColor);
        risingTextView.setText(text);
        return risingTextView;
    }
}
