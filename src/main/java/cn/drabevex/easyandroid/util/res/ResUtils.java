/*
 * Resolves resource names to ids at runtime through Resources.getIdentifier, searching the package
 * of the given context. Every typed helper is a thin wrapper that fixes the resource type string
 * and delegates to getResourceIdOrDefault. The overloads without defValue use 0 as the "not found"
 * result.
 */
package cn.drabevex.easyandroid.util.res;

import android.content.Context;

public class ResUtils {

    public static int getResourceId(Context context, String type, String resName){
        // Returns 0 for an unknown name, so callers test for a positive id before using it, as
        // DimenUtils does.
        return getResourceIdOrDefault(context, type, resName, 0);
    }

    public static int getResourceIdOrDefault(Context context, String type, String resName, int defValue){
        // getIdentifier returns 0 when no resource of that type has the name, so only 0 triggers
        // the default; e.g. an absent "easy_dp_16" yields defValue.
        int id = context.getResources().getIdentifier(resName, type, context.getPackageName());
        return id != 0 ? id : defValue;
    }

    public static int getColorId(Context context, String resName){
        // The result is a resource id, not a color value; it still has to be resolved through
        // Resources to get the color int.
        return getResourceIdOrDefault(context, "color", resName, 0);
    }

    public static int getColorId(Context context, String resName, int defValue){
        return getResourceIdOrDefault(context, "color", resName, defValue);
    }

    public static int getDimenId(Context context, String resName){
        // DimenUtils relies on this returning 0 for absent "easy_dp_" and "easy_sp_" names so that
        // it falls back to computed sizes.
        return getResourceIdOrDefault(context, "dimen", resName, 0);
    }

    public static int getDimenId(Context context, String resName, int defValue){
        return getResourceIdOrDefault(context, "dimen", resName, defValue);
    }

    public static int getDrawableId(Context context, String resName){
        return getResourceIdOrDefault(context, "drawable", resName, 0);
    }

    public static int getDrawableId(Context context, String resName, int defValue){
        return getResourceIdOrDefault(context, "drawable", resName, defValue);
    }

    public static int getViewId(Context context, String resName) {
        // Uses the "id" type, so the result matches the R.id values of views declared in layouts.
        return getResourceIdOrDefault(context, "id", resName, 0);
    }

    public static int getViewId(Context context, String resName, int defValue){
        return getResourceIdOrDefault(context, "id", resName, defValue);
    }

    public static int getLayoutId(Context context, String resName) {
        // The result can be passed wherever a layout resource id is expected; 0 means no layout
        // has that name.
        return getResourceIdOrDefault(context, "layout", resName, 0);
    }

    public static int getLayoutId(Context context, String resName, int defValue){
        return getResourceIdOrDefault(context, "layout", resName, defValue);
    }

    public static int getRawId(Context context, String resName) {
        return getResourceIdOrDefault(context, "raw", resName, 0);
    }

    public static int getRawId(Context context, String resName, int defValue){
        return getResourceIdOrDefault(context, "raw", resName, defValue);
    }

    public static int getArrayId(Context context, String resName) {
        return getResourceIdOrDefault(context, "array", resName, 0);
    }

    public static int getArrayId(Context context, String resName, int defValue){
        return getResourceIdOrDefault(context, "array", resName, defValue);
    }

    public static int getStringId(Context context, String resName) {
        return getResourceIdOrDefault(context, "string", resName, 0);
    }

    public static int getStringId(Context context, String resName, int defValue){
        return getResourceIdOrDefault(context, "string", resName, defValue);
    }

    public static int getStyleId(Context context, String resName) {
        return getResourceIdOrDefault(context, "style", resName, 0);
    }

    public static int getStyleId(Context context, String resName, int defValue){
        return getResourceIdOrDefault(context, "style", resName, defValue);
    }

    public static int getStyleableId(Context context, String resName) {
        return getResourceIdOrDefault(context, "styleable", resName, 0);
    }

    public static int getStyleableId(Context context, String resName, int defValue){
        return getResourceIdOrDefault(context, "styleable", resName, defValue);
    }
}
