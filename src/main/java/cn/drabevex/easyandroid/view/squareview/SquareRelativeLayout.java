/*
 * Sizes a relative layout from its width alone: onMeasure takes the width from the incoming spec
 * and gives the parent class exact specs for that width and for a height scaled by the stored
 * ratio. setRatio changes the ratio and asks for a new layout.
 */
package cn.drabevex.easyandroid.view.squareview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose height follows its width by a width:height ratio, 1:1 (square) unless
 * setRatio changes it.
 */
public class SquareRelativeLayout extends RelativeLayout {
    /**
     * widthRatio is the divisor in onMeasure, and setRatio accepts only positive values, so it
     * never becomes zero.
     */
    private int widthRatio = 1;
    private int heightRatio = 1;

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * For example 9, 2 makes the height two ninths of the width. Non-positive values are ignored.
     */
    public void setRatio(int widthRatio, int heightRatio) {
        if (widthRatio > 0 && heightRatio > 0) {
            this.widthRatio = widthRatio;
            this.heightRatio = heightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // The long cast keeps width * heightRatio from overflowing int before the division. With
        // width 900 and ratio 9:2, 900 * 2 / 9 = 200, and any remainder is dropped.
        int height = (int) ((long) width * heightRatio / widthRatio);
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
