/*
 * A View subclass that adds no drawing, sizing or state; each constructor passes its arguments
 * unchanged to the matching View constructor, so it can be built in code or inflated from a
 * layout.
 */
package cn.drabevex.adplus;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class AdPlaceholderView extends View {
    public AdPlaceholderView(Context context) {
        super(context);
    }

    public AdPlaceholderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdPlaceholderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * View's four-argument constructor exists only from API 21, so older devices need one of the
     * other three.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AdPlaceholderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
