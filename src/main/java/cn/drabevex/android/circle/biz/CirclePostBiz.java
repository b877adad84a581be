/*
 * Turns a post's linked items into text lines inside a given layout, inflating one row per goods
 * link and putting the link's id into a formatted string.
 */
package cn.drabevex.android.circle.biz;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewBinder;

import java.util.List;

public class CirclePostBiz {

    /**
     * Adds one line per linked goods ("goods" items) to an empty layout and shows it; other
     * types, null or empty lists add nothing.
     */
    public static void fillBizData(LinearLayout layout, List<BizInfo> bizInfo) {
        // The empty-layout check keeps rows from being added twice when the same layout is filled
        // again; a layout that already has rows is left as it is.
        if (layout != null && layout.getChildCount() <= 0 && bizInfo != null && bizInfo.size() > 0) {
            for (BizInfo info : bizInfo) {
                if (info != null && TextUtils.equals(info.getBizType(), "goods")) {
                    // Inflated with attachToRoot false, so the row takes the layout's params but
                    // is added only by the addView below.
                    View view = LayoutInflater.from(layout.getContext()).inflate(R.layout.circle_post_content_data_text_layout, layout, false);
                    ViewBinder.setText(view, R.id.circle_post_content_data_text, layout.getContext().getString(R.string.circle_post_biz_goods, info.getBizId()));
                    layout.addView(view);
                    layout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
