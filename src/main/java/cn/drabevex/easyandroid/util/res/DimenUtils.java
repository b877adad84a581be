/*
 * Converts between dp, sp and pixels. The dp-to-pixel and sp-to-pixel paths first look for a dimen
 * resource whose name encodes the value and compute from display metrics only when none exists.
 */
package cn.drabevex.easyandroid.util.res;

import android.content.Context;
import android.util.TypedValue;

public class DimenUtils {

    public static int dpToPx(Context context, float dp) {
        // The name encodes the value, e.g. 16 gives "easy_dp_16" and 1.5 gives "easy_dp_1_5"; a
        // found resource overrides the computed size, and the float result is truncated to int.
        int id = ResUtils.getDimenId(context, "easy_dp_" + (Math.ceil(dp) == Math.floor(dp) ? (int)dp : (""+dp).replace(".", "_")));
        return (int) (id > 0 ? context.getResources().getDimension(id) : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static float pxToDp(Context context, float px) {
        return px / (context.getResources().getDisplayMetrics().density);
    }

    /**
     * 像素转sp
     */
    public static float pxToSp(Context context, float px){
        // Uses scaledDensity, so the result follows the user's font scale as well as screen
        // density.
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * sp转像素
     */
    public static int spToPx(Context context, float sp) {
        // Same lookup as dpToPx with the "easy_sp_" prefix, e.g. 14 gives "easy_sp_14"; the
        // fallback uses COMPLEX_UNIT_SP.
        int id = ResUtils.getDimenId(context, "easy_sp_" + (Math.ceil(sp) == Math.floor(sp) ? (int)sp : (""+sp).replace(".", "_")));
        return (int) (id > 0 ? context.getResources().getDimension(id) : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

}
