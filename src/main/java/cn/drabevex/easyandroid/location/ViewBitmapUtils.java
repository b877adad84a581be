/*
 * Renders a View into an ARGB_8888 bitmap of the view's size by drawing it onto a Canvas backed by
 * that bitmap.
 */
package cn.drabevex.easyandroid.location;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * View截图
 */
public class ViewBitmapUtils {

    /**
     * Draws the view at its current size into a new bitmap; for a WebView that is the visible part
     * of the page. The view must have been laid out.
     */
    public static Bitmap captureBitmap(View view) {
        // createBitmap throws IllegalArgumentException for a zero width or height, which a view
        // that hasn't been laid out reports. Each pixel takes 4 bytes: 1080 by 1920 is about 8.3
        // MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
