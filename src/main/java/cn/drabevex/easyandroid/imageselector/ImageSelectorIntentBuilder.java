/*
 * Builds the launch Intent for ImageSelectorActivity step by step, one extra per setter, and
 * starts it for a result under REQUEST_CODE. getResultPaths reads the chosen paths back out of the
 * returned Intent.
 */
package cn.drabevex.easyandroid.imageselector;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import cn.drabevex.easyandroid.EasyActivity;

import java.util.ArrayList;

/**
 * 使用默认的Activity调用，所示一个图片选择器
 */
public class ImageSelectorIntentBuilder {

    /**
     * Callers compare against this code in onActivityResult. The activity uses its own separate
     * codes for the camera and the system picker.
     */
    public static final int REQUEST_CODE = 10041;
    /**
     * Every setter writes into this one Intent, so a builder that is started twice sends the same
     * extras both times.
     */
    Intent intent = new Intent();

    private ImageSelectorIntentBuilder() {

    }

    public static ImageSelectorIntentBuilder create() {
        return new ImageSelectorIntentBuilder();
    }

    private Intent buildIntent(Context context) {
        intent.setClass(context, ImageSelectorActivity.class);
        return intent;
    }

    /**
     * Returns an empty list when data is null or has no result extra, as on a cancel, so callers
     * can iterate without a null check.
     */
    public static ArrayList<String> getResultPaths(Intent data) {
        if (data != null && data.hasExtra(ImageSelectorActivity.KEY_RESULT)) {
            return data.getStringArrayListExtra(ImageSelectorActivity.KEY_RESULT);
        } else {
            return new ArrayList<String>();
        }
    }

    /**
     * A value above 1 forces grid mode in the activity, even if setPickMode(true) was called.
     */
    public ImageSelectorIntentBuilder setMaxCount(int maxCount) {
        intent.putExtra(ImageSelectorActivity.KEY_MAX_COUNT, maxCount);
        return this;
    }

    public ImageSelectorIntentBuilder setPickMode(boolean pickMode) {
        intent.putExtra(ImageSelectorActivity.KEY_PICK, pickMode);
        return this;
    }

    /**
     * A null list leaves the extra unset. The list is applied only when the max count is above 1.
     */
    public ImageSelectorIntentBuilder setSelectedPaths(ArrayList<String> selectedList) {
        if (selectedList != null) {
            intent.putStringArrayListExtra(ImageSelectorActivity.KEY_SELECTED_LIST, selectedList);
        }
        return this;
    }

    public ImageSelectorIntentBuilder setShowCamera(boolean showCamera) {
        intent.putExtra(ImageSelectorActivity.KEY_SHOW_CAMERA, showCamera);
        return this;
    }

    public void start(Fragment fragment) {
        fragment.startActivityForResult(buildIntent(fragment.getContext()), REQUEST_CODE);
    }

    public void start(EasyActivity activity) {
        activity.startActivityForResult(buildIntent(activity), REQUEST_CODE);
    }
}
