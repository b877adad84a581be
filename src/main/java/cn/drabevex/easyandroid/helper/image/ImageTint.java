/*
 * Picks a foreground colour that contrasts with a given background and applies it to one view: as
 * a colour filter on images, as the text colour on text views, and as a translucent tint on the
 * view's own background drawable.
 */
package cn.drabevex.easyandroid.helper.image;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.res.ColorHexUtils;

/**
 * 图标着色
 */
public class ImageTint {

    /**
     * Colours an item so it stays readable on backgroundColor: the dark item text colour on a
     * light background, white on a dark one, the same choice as the title text. Images are
     * tinted, text gets the text colour. The item's own background (its pressed shape) is tinted
     * with that colour at alphaPercent percent opacity; its transparent parts stay transparent.
     */
    public static void tintView(Context context, View view, @ColorInt int backgroundColor, int alphaPercent) {
        // There are only two outcomes: the easy_item_text colour resource when isLight reports a
        // light background, otherwise white.
        int color = ColorHexUtils.isLight(backgroundColor) ? ContextCompat.getColor(context, R.color.easy_item_text) : Color.WHITE;
        // SRC_IN keeps the image's shape and replaces its colours. A view that is neither an
        // ImageView nor a TextView keeps its content colour, and only its background is tinted.
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
        if (view.getBackground() != null) {
            // mutate gives this view its own drawable state, so the tint does not change other
            // views that share the same background resource; wrap makes setTint work on older
            // platforms.
            Drawable background = DrawableCompat.wrap(view.getBackground().mutate());
            // alphaPercent 40 becomes 0.4F, the opacity fraction applied to the chosen colour.
            DrawableCompat.setTint(background, ColorHexUtils.withAlpha(alphaPercent / 100F, color));
            view.setBackground(background);
        }
    }
}
