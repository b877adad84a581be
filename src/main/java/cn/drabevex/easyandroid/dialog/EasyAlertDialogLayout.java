/*
 * Measures an alert dialog body made of a title, a scrolling content area and a button panel. The
 * buttons keep their height and the content scrolls when space runs short. onMeasure tries
 * measureDialog first and falls back to normal LinearLayout measuring if any visible child has
 * another id. In measureDialog the title and buttons get their natural heights. The scroll view
 * first gets its minimum height, then any leftover space up to its natural height, and whatever
 * still remains is offered to the buttons.
 */
package cn.drabevex.easyandroid.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import cn.drabevex.android.R;

public class EasyAlertDialogLayout extends LinearLayout {

    public EasyAlertDialogLayout(@Nullable Context context) {
        super(context);
    }

    public EasyAlertDialogLayout(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called once this layout's width is known. Each visible child whose width is MATCH_PARENT is
     * measured again at exactly that width. Its height param is temporarily set to the height
     * already measured, so the height does not change.
     */
    private void remeasureMatchParentChildren(int count, int heightMeasureSpec) {
        final int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.width == LayoutParams.MATCH_PARENT) {
                final int oldHeight = lp.height;
                lp.height = child.getMeasuredHeight();
                measureChildWithMargins(child, widthSpec, 0, heightMeasureSpec, 0);
                lp.height = oldHeight;
            }
        }
    }

    /**
     * Returns the view's own minimum height if it is positive. Otherwise it descends through
     * groups with exactly one child, such as a scroll view with a single child. Any other case
     * gives 0.
     */
    private static int getMinimumHeightDeep(View view) {
        final int minHeight = ViewCompat.getMinimumHeight(view);
        if (minHeight > 0) {
            return minHeight;
        }
        // Allow a single child to define the minimum height
        if (view instanceof ViewGroup) {
            final ViewGroup vg = (ViewGroup) view;
            if (vg.getChildCount() == 1) {
                return getMinimumHeightDeep(vg.getChildAt(0));
            }
        }
        return 0;
    }

    /**
     * Returns false before measuring anything if a visible child has an id other than the three
     * expected ones.
     */
    private boolean measureDialog(int widthMeasureSpec, int heightMeasureSpec) {
        // Cases where we know we can optimize measure.
        final int count = getChildCount();
        View title = null;
        View scrollView = null;
        View buttonPanel = null;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            final int id = child.getId();
            if (id == R.id.easy_dialog_title) {
                title = child;
            } else if (id == R.id.easy_dialog_content_scrollview) {
                scrollView = child;
            } else if (id == R.id.easy_dialog_button_layout) {
                buttonPanel = child;
            } else {
                // This layout can't be optimized.
                return false;
            }
        }
        // Holds the height mode, which is reused when building the button panel's height spec.
        final int parentHeight = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int childState = 0;
        int usedHeight = getPaddingTop() + getPaddingBottom();
        if (title != null) {
            // UNSPECIFIED is 0, so the title is measured with no height limit.
            title.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
            usedHeight += title.getMeasuredHeight();
            childState = View.combineMeasuredStates(childState, title.getMeasuredState());
        }
        int scrollViewAllocatedHeight = 0;
        int scrollViewMaxHeight = 0;
        int scrollViewAllocated = 0;
        if (scrollView != null) {
            scrollView.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
            // At first the scroll view is charged only its minimum height. scrollViewMaxHeight is
            // the extra height it would need to reach its natural size.
            scrollViewAllocatedHeight = getMinimumHeightDeep(scrollView);
            scrollViewMaxHeight = scrollView.getMeasuredHeight() - scrollViewAllocatedHeight;
            scrollViewAllocated = scrollViewAllocatedHeight;
            usedHeight += scrollViewAllocatedHeight;
            childState = combineMeasuredStates(childState, scrollView.getMeasuredState());
        }
        int buttonHeight = 0;
        if (buttonPanel != null) {
            // The buttons are limited to the space left after the padding, the title and the
            // scroll view's minimum height, and never less than 0.
            buttonPanel.measure(widthMeasureSpec, parentHeight == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.UNSPECIFIED : MeasureSpec.makeMeasureSpec(
                    Math.max(0, heightSize - usedHeight), parentHeight));
            buttonHeight = buttonPanel.getMeasuredHeight();
            usedHeight += buttonHeight;
            childState = combineMeasuredStates(childState, buttonPanel.getMeasuredState());
        }
        int remainingHeight = heightSize - usedHeight;
        if (scrollView != null) {
            // Example with an AT_MOST height of 1000, no padding, a 100 title, 150 of buttons, and
            // a scroll view whose natural height is 1200 with minimum 0. remaining is 750, so the
            // scroll view gets exactly min(750, 1200) = 750, used height becomes 1000, and the
            // buttons are not measured again. With 300 of content, the scroll view would get 300
            // and 450 would be offered to the buttons.
            usedHeight -= scrollViewAllocatedHeight;
            // Determine how much of the remaining height to grant to the scroll
            // panel. Clamp the amount between any additional height we'd need
            // to apply the remaining height to the scroll panel. Prioritize
            // filling the remaining scroll view height gap iff the view is
            // larger than the remaining height.
            final int extraScrollViewHeight = Math.min(remainingHeight, scrollViewMaxHeight);
            // A negative remainder leaves the scroll view at its minimum height, for example under
            // an UNSPECIFIED spec whose size is 0.
            if (extraScrollViewHeight > 0) {
                remainingHeight -= extraScrollViewHeight;
                scrollViewAllocated += extraScrollViewHeight;
            }
            scrollView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    scrollViewAllocated, MeasureSpec.EXACTLY));
            usedHeight += scrollView.getMeasuredHeight();
            childState = combineMeasuredStates(childState, scrollView.getMeasuredState());
        }
        if (buttonPanel != null) {
            // Try to give any available space to the button panel.
            if (remainingHeight > 0) {
                buttonPanel.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                        remainingHeight + buttonHeight, parentHeight));
                // Adds only the growth, because the first button height was already counted.
                usedHeight += (buttonPanel.getMeasuredHeight() - buttonHeight);
                childState = combineMeasuredStates(childState, buttonPanel.getMeasuredState());
            }
        }
        // The width is the widest visible child plus the horizontal padding. The combined child
        // state is applied to the width, while the height gets state 0.
        int maxWidth = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            }
        }
        // Measurement is complete, apply values.
        setMeasuredDimension(
                resolveSizeAndState(
                        maxWidth + getPaddingLeft() + getPaddingRight(),
                        widthMeasureSpec,
                        childState),
                resolveSizeAndState(usedHeight, heightMeasureSpec, 0));
        // With an EXACTLY width the children were already measured at this width, so only the
        // other modes need the match-parent pass.
        if (widthMode != MeasureSpec.EXACTLY) {
            remeasureMatchParentChildren(count, heightMeasureSpec);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!measureDialog(widthMeasureSpec, heightMeasureSpec)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
