/*
 * Entry point for image loading: callers get a Glide request typed to Drawable, set its options,
 * then call into to run it.
 */
package cn.drabevex.easyandroid.helper.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

/**
 * 图片加载, on Glide.
 * <p>
 * with returns a Glide drawable request, so options such as placeholder, error, centerCrop or
 * circleCrop can be set before or after load, and into starts the load. The request follows the
 * lifecycle of the context's activity when it has one.
 */
public class ImageLoader {

    public static RequestBuilder<Drawable> with(Context context) {
        return Glide.with(context).asDrawable();
    }
}
