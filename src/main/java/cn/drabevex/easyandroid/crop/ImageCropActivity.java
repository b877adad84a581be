/*
 * Decodes the source named in the intent once in onCreate, keeps the result in cropped and
 * previews it; the done click compresses that same bitmap to the output path. If decoding fails,
 * the screen shows a toast, sets RESULT_CANCELED and finishes before it is ever used. The paths
 * and the square flag all come from the intent that ImageCropper builds.
 */
package cn.drabevex.easyandroid.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The crop screen of ImageCropper: shows the cropped image; done writes it to the output path and
 * finishes with RESULT_OK, back finishes with RESULT_CANCELED.
 */
public class ImageCropActivity extends EasyActivity implements View.OnClickListener {
    /**
     * The source is read scaled down by powers of two until its longer side is at most this.
     */
    private static final int MAX_SIDE = 1080;

    /**
     * Non-null whenever done can be clicked, because the listener is attached only after the null
     * check in onCreate.
     */
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_crop_activity);
        TitleBar titleBar = ViewBinder.findView(self, R.id.titlebar);
        titleBar.setTitle(R.string.image_crop_title);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));

        cropped = crop(ExtrasReader.getStringFromIntent(getIntent(), ImageCropper.KEY_SOURCE, ""), getIntent().getBooleanExtra(ImageCropper.KEY_SQUARE, false));
        if (cropped == null) {
            ToastUtils.showToast(activity, R.string.image_crop_fail);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) ViewBinder.findView(self, R.id.image_crop_preview)).setImageBitmap(cropped);
        ViewBinder.setOnClickListener(self, R.id.image_crop_done, this);
    }

    static Bitmap crop(String path, boolean square) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // The bounds pass reads only the image header; an unreadable file leaves width or height
        // at 0 or below, and that fails before any pixels are decoded.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits, e.g. 4000x3000 gives 2000 at 2, then
        // 1000 at 4, which is at most 1080, so the bitmap is about 1000x750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || !square) {
            return bitmap;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Cuts the centred square, e.g. 1000x750 gives side 750 with left offset (1000-750)/2=125
        // and top 0.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_crop_done) {
            String output = ExtrasReader.getStringFromIntent(getIntent(), ImageCropper.KEY_OUTPUT, "");
            try (OutputStream out = new FileOutputStream(output)) {
                // Always writes JPEG at quality 90, so any transparency is lost;
                // try-with-resources closes the stream even when compress fails.
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                // On failure the screen stays open, so the user can press done again.
                AppLog.logError(e, e.getMessage());
                ToastUtils.showToast(activity, R.string.image_crop_fail);
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra(ImageCropper.KEY_OUTPUT, output));
            finish();
        }
    }
}
