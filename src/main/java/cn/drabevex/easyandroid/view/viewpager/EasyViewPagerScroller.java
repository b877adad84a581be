/*
 * A Scroller that forces page-change animations to a fixed duration. attachTo or
 * EasyViewPager.initScroller places it into ViewPager's private mScroller field by reflection. The
 * pager then calls startScroll, and this class substitutes its own duration.
 */
package cn.drabevex.easyandroid.view.viewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import cn.drabevex.easyandroid.helper.AppLog;

import java.lang.reflect.Field;

public class EasyViewPagerScroller extends Scroller {
    /**
     * In milliseconds, with a default of 800. A negative value lets the five-argument startScroll
     * use the caller's duration.
     */
    private int duration = 800;

    public EasyViewPagerScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    public EasyViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public EasyViewPagerScroller(Context context) {
        super(context);
    }

    /**
     * Logs the error and returns null when reflection fails, so callers must check the result.
     */
    public static EasyViewPagerScroller attachTo(ViewPager viewPager){
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            EasyViewPagerScroller scroller = new EasyViewPagerScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
            return scroller;
        }catch(Exception e){
            AppLog.logError(e,e.getMessage());
        }
        return null;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Use the fixed duration unless it is negative
        super.startScroll(startX, startY, dx, dy, this.duration >= 0 ? this.duration : duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Always use the fixed duration
        super.startScroll(startX, startY, dx, dy, duration);
    }

}
