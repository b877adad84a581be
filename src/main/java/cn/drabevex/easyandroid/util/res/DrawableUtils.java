/*
 * Builds rounded-rectangle backgrounds that change with view state. createStateDrawable makes one
 * GradientDrawable per state, all sharing the same corner radii and stroke width, then registers
 * them in a StateListDrawable. createButtonDrawable is a shortcut that supplies only a fill color,
 * an optional darker pressed color and one radius for all corners.
 */
package cn.drabevex.easyandroid.util.res;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

public class DrawableUtils {

    /**
     * 创建按钮背景
     */
    public static Drawable createStateDrawable(Context context, @ColorInt int normalColor,
                                               @ColorInt int pressedColor, @ColorInt int checkedColor, @ColorInt int disabledColor,
                                               int strokeWidth, @ColorInt int normalStrokeColor, @ColorInt int pressedStrokeColor, @ColorInt int checkedStrokeColor, @ColorInt int disabledStrokeColor,
                                               int topleft, int topright, int bottomright, int bottomleft) {
        // setCornerRadii takes x and y radius pairs clockwise from the top-left, so each corner's
        // value fills two slots.
        float[] rids = new float[8];
        rids[0] = rids[1] = topleft;
        rids[2] = rids[3] = topright;
        rids[4] = rids[5] = bottomright;
        rids[6] = rids[7] = bottomleft;

        GradientDrawable gdNormal = new GradientDrawable();
        // 填充效果 RECTANGLE（矩形，默认）、OVAL（椭圆）、LINE（线形，可当做分割线）、RING（圆环）
        gdNormal.setShape(GradientDrawable.RECTANGLE);
        gdNormal.setCornerRadii(rids);
        // 填充颜色
        gdNormal.setColor(normalColor);
        // 边界颜色和边界粗细
        if (strokeWidth > 0) {
            gdNormal.setStroke(strokeWidth, normalStrokeColor);
        }


        GradientDrawable gdPressed = new GradientDrawable();
        gdPressed.setShape(GradientDrawable.RECTANGLE);
        gdPressed.setCornerRadii(rids);
        gdPressed.setColor(pressedColor);
        if (strokeWidth > 0) {
            gdPressed.setStroke(strokeWidth, pressedStrokeColor);
        }

        GradientDrawable gdChecked = new GradientDrawable();
        gdChecked.setShape(GradientDrawable.RECTANGLE);
        gdChecked.setCornerRadii(rids);
        gdChecked.setColor(checkedColor);
        if (strokeWidth > 0) {
            gdChecked.setStroke(strokeWidth, checkedStrokeColor);
        }

        GradientDrawable gdDisabled = new GradientDrawable();
        gdDisabled.setShape(GradientDrawable.RECTANGLE);
        gdDisabled.setCornerRadii(rids);
        gdDisabled.setColor(disabledColor);
        if (strokeWidth > 0) {
            gdDisabled.setStroke(strokeWidth, disabledStrokeColor);
        }

        // StateListDrawable uses the first entry whose state set matches, so the order of addState
        // sets priority: pressed beats checked, which beats disabled.
        StateListDrawable stateDrawable = new StateListDrawable();
        // A color of 0 omits that state entirely, so fully transparent black cannot be chosen as a
        // state color this way.
        if (pressedColor != 0) {
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, gdPressed);
        }
        if (checkedColor != 0) {
            stateDrawable.addState(new int[]{android.R.attr.state_checked}, gdChecked);
            // Selected reuses the checked drawable, so the checked colors also cover selection.
            stateDrawable.addState(new int[]{android.R.attr.state_selected}, gdChecked);
        }
        if (disabledColor != 0) {
            stateDrawable.addState(new int[]{-android.R.attr.state_enabled}, gdDisabled);
        }
        // The empty state set matches every state, so it must be added last or it would shadow the
        // others; with normalColor 0 there is no fallback and unmatched states draw nothing.
        if (normalColor != 0) {
            stateDrawable.addState(new int[]{}, gdNormal);
        }
        return stateDrawable;
    }

    /**
     * 创建按钮背景
     */
    public static Drawable createButtonDrawable(Context context, @ColorInt int normalColor, boolean pressedEffect, int radius) {
        // When pressedEffect is set, the pressed color is the fill blended 5% toward black;
        // otherwise it is 0 and no pressed state is added. The checked and disabled states and all
        // strokes are left off.
        return createStateDrawable(context, normalColor,
                (!pressedEffect ? 0 : ColorUtils.blendARGB(normalColor, Color.BLACK, 0.05f)), 0, 0,
                0, 0, 0, 0, 0,
                radius, radius, radius, radius);
    }
}
