// Stand-in for Umeng share (com.umeng.socialize, not served): an image, given as a bitmap or as
// an image url.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage extends BaseMediaObject {
    private Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public UMImage(Context context, String imageUrl) {
        super(imageUrl);
    }

    public Bitmap asBitmap() {
        return bitmap;
    }

    // Images are made from a bitmap or a url only, so there is no file.
    public File asFileImage() {
        return null;
    }

    public String asUrlImage() {
        return url;
    }
}
