/*
 * Bitmap helpers: writing a bitmap to a path, decoding a file at a reduced size in two passes
 * (bounds, then pixels), and inserting an image file into the system gallery. The methods share no
 * state and report failure as null.
 */
package cn.drabevex.easyandroid.helper.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 图片工具类
 */
public class BitmapUtils {

    /**
     * 保存图片. A path ending in ".png" is written as PNG, any other as JPEG. Missing parent dirs are
     * created.
     *
     * @return the absolute path, or null when writing failed
     */
    public static String saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        // The mkdirs result is not checked; if the dirs are still missing, opening the stream
        // throws IOException and null is returned.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is the best JPEG quality; PNG is lossless and ignores it. The extension
            // check is case-insensitive, so "x.PNG" is also written as PNG.
            bitmap.compress(path.toLowerCase(Locale.US).endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Decodes the file scaled down by a power of two, as far as both sides stay at least the
     * requested size. For example 1000x800 asked at 120x120 decodes at a sample size of 4, 250x200.
     * Null when the file is not an image.
     */
    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This bounds-only pass allocates no pixels and just fills outWidth and outHeight, which
        // the loop needs before it can choose the sample size.
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Doubling stops once the next step would make either side smaller than requested: for
        // 1000x800 at 120x120, a step of 8 gives 125x100, and 100 < 120, so 4 is kept.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels at the chosen sample size and returns null when the
        // file can't be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Adds the image to the system gallery so other apps can read it. The entry's description is
     * this package name, which is how the app finds and removes its own entries later.
     *
     * @return the content Uri, or null when the image could not be added
     */
    public static Uri getImageUri(Context context, File file) {
        try {
            // insertImage copies the file into the media store with the file name as its title;
            // any failure, including a missing file, is caught and gives null.
            String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), context.getPackageName());
            return uri != null ? Uri.parse(uri) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
