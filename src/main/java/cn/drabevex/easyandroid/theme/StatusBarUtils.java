/*
 * Colours the window's status bar and switches the shade of its icons, working directly on the
 * activity's Window and decor view. The colour setters first clear the translucent-status flag and
 * ask the window to draw bar backgrounds, so the colour set afterwards is actually shown. All four
 * icon-shade methods funnel into setLightStatusBar, which toggles a single system UI flag.
 * getStatusBarHeight supplies the offset that keeps a view clear of a bar the content now draws
 * under.
 */
package cn.drabevex.easyandroid.theme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;

/**
 * 状态栏工具类
 */
public class StatusBarUtils {

    /**
     * 设置状态栏颜色. statusBarAlpha darkens the colour, from 0 (the colour as given, its own alpha
     * kept) to 255 (black).
     */
    public static void setColor(Activity activity, @ColorInt int color, int statusBarAlpha) {
        Window window = activity.getWindow();
        // setStatusBarColor only takes effect with the translucent flag cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, so both flags are changed before the colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(calculateStatusColor(color, statusBarAlpha));
    }

    /**
     * Lays the content under a translucent black status bar of the given alpha and moves
     * needOffsetView down by the status bar height, so it starts below the bar.
     */
    public static void setTranslucentForView(Activity activity, int statusBarAlpha, View needOffsetView) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Plain black with statusBarAlpha as its alpha, e.g. 64 gives roughly a quarter-opaque
        // black.
        window.setStatusBarColor(Color.argb(statusBarAlpha, 0, 0, 0));
        View decorView = window.getDecorView();
        // The flags are OR'ed into the current ones, so other visibility flags stay.
        // LAYOUT_FULLSCREEN lets content draw behind the bar, and LAYOUT_STABLE keeps the insets
        // steady.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (needOffsetView != null) {
            // The cast requires the view's layout params to be MarginLayoutParams. The height is
            // added to the current margin, so each call shifts the view down again.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
            layoutParams.topMargin += getStatusBarHeight(activity);
            needOffsetView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Dark status bar icons and text, for a light bar colour.
     */
    public static void setDarkMode(Activity activity) {
        setLightStatusBar(activity, true);
    }

    /**
     * Light status bar icons and text, for a dark bar colour.
     */
    public static void setLightMode(Activity activity) {
        setLightStatusBar(activity, false);
    }

    /**
     * A light status bar, drawn with dark icons.
     */
    public static void setStatusBarLight(Activity activity) {
        setLightStatusBar(activity, true);
    }

    /**
     * A dark status bar, drawn with light icons.
     */
    public static void setStatusBarDark(Activity activity) {
        setLightStatusBar(activity, false);
    }

    /**
     * 状态栏高度, in pixels; 0 when the system defines none.
     */
    public static int getStatusBarHeight(Context context) {
        // Looks the dimen up by name in the framework's "android" package. getIdentifier returns 0
        // when no such resource exists.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The icon colour can only be switched from Android M on; before that the icons stay light.
     */
    private static void setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            int visibility = decorView.getSystemUiVisibility();
            // Only the LIGHT_STATUS_BAR bit is set or cleared; all other visibility bits are kept.
            decorView.setSystemUiVisibility(light ? visibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : visibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Scales each RGB channel by 1 - alpha/255 and rounds to nearest. For example, 0xFF3366 with
     * alpha 51 gives a = 0.8, so red 204, green 41 and blue 82.
     */
    private static int calculateStatusColor(@ColorInt int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        float a = 1 - alpha / 255F;
        int red = (int) (Color.red(color) * a + 0.5);
        int green = (int) (Color.green(color) * a + 0.5);
        int blue = (int) (Color.blue(color) * a + 0.5);
        // Whenever any darkening is applied, the result is always fully opaque.
        return Color.argb(255, red, green, blue);
    }
}
