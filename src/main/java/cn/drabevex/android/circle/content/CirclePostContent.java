/*
 * Renders a list of typed content entries into an empty LinearLayout, adding one child view per
 * entry in list order. Entries of type "image" get an inflated image cell filled through
 * ImageLoader, entries of type "text" get a text cell, and any other type adds nothing.
 */
package cn.drabevex.android.circle.content;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.util.res.DimenUtils;

import java.util.List;

public class CirclePostContent {

    public static void fillContentData(LinearLayout layout, List<ContentInfo> content) {
        // The method only runs on a layout with no children, so a second call on a layout that is
        // already filled adds nothing. A null or empty list leaves padding and visibility
        // untouched.
        if (layout != null && layout.getChildCount() <= 0 && content != null && content.size() > 0) {
            int padding = DimenUtils.dpToPx(layout.getContext(), 12.0F);
            layout.setPadding(padding, padding, padding, padding);
            layout.setVisibility(View.VISIBLE);
            for (int i = 0; i < content.size(); i++) {
                ContentInfo contentInfo = content.get(i);
                if (TextUtils.equals(contentInfo.getDataType(), "image")) {
                    View view = LayoutInflater.from(layout.getContext()).inflate(R.layout.circle_post_content_data_image_layout, layout, false);
                    layout.addView(view);
                    ImageLoader.with(layout.getContext()).load(contentInfo.getDataContent()).into((ImageView) ViewBinder.findView(view, R.id.circle_post_content_data_image));
                }
                if (TextUtils.equals(contentInfo.getDataType(), "text")) {
                    View view = LayoutInflater.from(layout.getContext()).inflate(R.layout.circle_post_content_data_text_layout, layout, false);
                    layout.addView(view);
                    // Concatenating with "" turns a null data content into the text "null" rather
                    // than passing null on.
                    ViewBinder.setText(view, R.id.circle_post_content_data_text, "" + contentInfo.getDataContent());
                }
            }
        }
    }
}
