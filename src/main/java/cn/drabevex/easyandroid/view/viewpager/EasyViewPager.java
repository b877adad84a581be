/*
 * A ViewPager that can be locked against swiping and whose page-change animation runs through an
 * EasyViewPagerScroller placed into the pager's private scroller field. Setting the adapter
 * through setEasyViewPagerAdapter jumps without animation to the adapter's start position, which
 * lets the loop adapter begin far from page zero. forwardActivityResult hands an activity result
 * to the fragment on the current page when a fragment adapter is installed.
 */
package cn.drabevex.easyandroid.view.viewpager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;

import java.lang.reflect.Field;

public class EasyViewPager extends ViewPager {
    /**
     * When false, both touch methods return false, so the pager neither swipes nor intercepts
     * gestures meant for its children; setCurrentItem still changes pages.
     */
    private boolean scrollable = true;

    public EasyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // -1 keeps the scroller's default of 800 ms, because initScroller applies only positive
        // durations.
        initScroller(-1);
        this.setOffscreenPageLimit(5);
        // Only the XML constructor keeps up to five pages alive on each side and adds a 5 dp gap;
        // the code-only constructor leaves the ViewPager defaults.
        this.setPageMargin(DimenUtils.dpToPx(context, 5.0F));
    }

    public EasyViewPager(Context context) {
        super(context);
        initScroller(-1);
    }

    // Replaces ViewPager's private scroller so the scroll duration can be controlled
    public void initScroller(int duration) {
        try {
            // If reflection fails, the error is only printed and the pager keeps its own scroller;
            // a duration of zero or less keeps 800 ms.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            EasyViewPagerScroller scroller = new EasyViewPagerScroller(getContext());
            if(duration > 0) {
                scroller.setDuration(duration);
            }
            mScroller.set(EasyViewPager.this, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public boolean forwardActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if(getAdapter() instanceof EasyViewPagerFragmentAdapter) {
            // The result reaches only the current page's fragment. The method returns false when
            // the adapter is another type or the activity has finished, so the caller can handle
            // the result instead.
            Fragment currentFragment = ((EasyViewPagerFragmentAdapter) getAdapter()).getItem(getCurrentItem());
            if(!ActivityUtils.isActivityFinished(activity)) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
                return true;
            }
        }
        return false;
    }

    public EasyViewPagerAdapter<?> getEasyViewPagerAdapter() {
        // Throws ClassCastException if an adapter of another type was set through setAdapter.
        return (EasyViewPagerAdapter<?>) super.getAdapter();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollable && super.onTouchEvent(event);
    }

    public void setEasyViewPagerAdapter(EasyViewPagerAdapter<?> adapter) {
        super.setAdapter(adapter);
        // This must follow setAdapter so the pages exist. With the loop adapter and 3 items it
        // lands on page 300, which maps back to item 0.
        setCurrentItem(getEasyViewPagerAdapter().getStartPosition(), false);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
