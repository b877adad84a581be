/*
 * A small builder: of puts the source and a new output path into one Intent, asSquare adds the
 * square flag, and start launches ImageCropActivity with it. The caller then matches REQUEST_CODE
 * in onActivityResult and reads the path with getOutputPath. The KEY_ constants are
 * package-private, so only code in this package, such as the crop screen, reads these extras.
 */
package cn.drabevex.easyandroid.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Starts the crop screen for one image file. The cropped image is written as a JPEG to a new file
 * in the app's cache; the screen answers RESULT_OK with its path under REQUEST_CODE.
 */
public class ImageCropper {
    /**
     * start always uses this code, so the caller's onActivityResult must check for it.
     */
    public static final int REQUEST_CODE = 10021;
    static final String KEY_SOURCE = "crop_source";
    static final String KEY_OUTPUT = "crop_output";
    static final String KEY_SQUARE = "crop_square";

    private final Intent intent;

    private ImageCropper(Context context, File source) {
        // The output path is chosen when the cropper is built, not at start, from the current time
        // in milliseconds.
        intent = new Intent(context, ImageCropActivity.class)
                .putExtra(KEY_SOURCE, source.getAbsolutePath())
                .putExtra(KEY_OUTPUT, new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg").getAbsolutePath());
    }

    public static ImageCropper of(Context context, File source) {
        return new ImageCropper(context, source);
    }

    /**
     * Crops the largest centred square; without it the whole image is kept.
     */
    public ImageCropper asSquare() {
        intent.putExtra(KEY_SQUARE, true);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The cropped file's path from the crop screen's result; null when there is none.
     */
    public static String getOutputPath(Intent result) {
        // A cancelled crop comes back with no data Intent, which is why null is handled here.
        return result == null ? null : result.getStringExtra(KEY_OUTPUT);
    }
}
