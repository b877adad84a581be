/*
 * Applies a given typeface to one TextView, taking the typeface before the view.
 */
package cn.drabevex.easyandroid.helper.view;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Typeface setter for text views.
 */
public class ViewTypefaceUtil {
    /**
     * The view must not be null.
     */
    public static void setTypeface(Typeface typeface, TextView textView) {
        textView.setTypeface(typeface);
    }
}
