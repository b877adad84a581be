/*
 * Shows a full-image popup in a translucent, dimmed AppCompatDialog, with the image loaded from
 * the stored "img" string. Tapping the image launches EasyTypeAction when both type and action are
 * set, and leaves the dialog open. The delete control and the back key both report
 * Dialog.BUTTON_NEUTRAL to the cancel listener, under the same "cancelable" check.
 */
package cn.drabevex.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.image.ImageLoader;

public class EasyTypeImageDialogFragment extends AppCompatBaseDialogFragment {
    /**
     * This field is not in the arguments, so a re-created fragment has no cancel listener.
     */
    protected ImageTypeListener cancelListener;

    public static EasyTypeImageDialogFragment newInstance() {
        EasyTypeImageDialogFragment fragment = new EasyTypeImageDialogFragment();
        return fragment;
    }

    /**
     * Unlike the type dialog, this string is passed to ImageLoader as given, with no network-URL
     * check.
     */
    public EasyTypeImageDialogFragment setImg(String img) {
        extras.putString("img", img);
        return this;
    }

    /**
     * Also stores cancelable = true; a later allowCancel(false) still overrides the stored flag.
     */
    public EasyTypeImageDialogFragment setCancelListener(ImageTypeListener cancelListener) {
        this.cancelListener = cancelListener;
        extras.putBoolean("cancelable", true);
        return this;
    }

    public EasyTypeImageDialogFragment allowCancel(boolean cancelable) {
        extras.putBoolean("cancelable", cancelable);
        return this;
    }

    public EasyTypeImageDialogFragment setType(String type) {
        extras.putString("type", type);
        return this;
    }

    public EasyTypeImageDialogFragment setAction(String action) {
        extras.putString("action", action);
        return this;
    }

    public EasyTypeImageDialogFragment setArgs(String args) {
        extras.putString("args", args);
        return this;
    }

    public interface ImageTypeListener {
        void onResult(EasyTypeImageDialogFragment fragment, int which);
    }

    /**
     * Fires the listener only when one is set and the "cancelable" flag is not false, with a
     * missing flag read as true.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            if (ExtrasReader.getBooleanFromBundle(getArguments(), "cancelable", true)) {
                cancelListener.onResult(this, Dialog.BUTTON_NEUTRAL);
            }
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_type_image_layout, null);
        ImageLoader.with(getContext()).load(ExtrasReader.getStringFromBundle(getArguments(), "img", "")).into((ImageView) ViewBinder.findView(dialogView, R.id.easy_dialog_img));
        // The delete control calls the listener itself, because dismissAllowingStateLoss does not
        // go through onCancel. This way the listener sees BUTTON_NEUTRAL exactly once for this
        // path.
        ViewBinder.setOnClickListener(dialogView, R.id.easy_dialog_del, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    if (ExtrasReader.getBooleanFromBundle(getArguments(), "cancelable", true)) {
                        cancelListener.onResult(EasyTypeImageDialogFragment.this, Dialog.BUTTON_NEUTRAL);
                    }
                }
                dismissAllowingStateLoss();
            }
        });
        ViewBinder.setOnClickListener(dialogView, R.id.easy_dialog_img, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless both "type" and "action" are non-empty. The dialog stays
                // open after the action starts.
                if (!TextUtils.isEmpty(ExtrasReader.getStringFromBundle(EasyTypeImageDialogFragment.this.getArguments(), "type", "")) && !TextUtils.isEmpty(ExtrasReader.getStringFromBundle(EasyTypeImageDialogFragment.this.getArguments(), "action", ""))) {
                    EasyTypeAction.startTypeActionWithArgs(EasyTypeImageDialogFragment.this.getActivity(), ExtrasReader.getStringFromBundle(EasyTypeImageDialogFragment.this.getArguments(), "title", ""), ExtrasReader.getStringFromBundle(EasyTypeImageDialogFragment.this.getArguments(), "type", ""), ExtrasReader.getStringFromBundle(EasyTypeImageDialogFragment.this.getArguments(), "action", ""), ExtrasReader.getStringFromBundle(EasyTypeImageDialogFragment.this.getArguments(), "args", ""));
                }
            }
        });
        // With a cancel listener set, the dialog is always cancelable, whatever the stored flag
        // says.
        setCancelable(cancelListener != null || ExtrasReader.getBooleanFromBundle(getArguments(), "cancelable", true));
        // The AppCompatDialog uses a translucent, dim-enabled style instead of an AlertDialog
        // frame, so only the inflated view is drawn.
        AppCompatDialog typeImageDialog = new AppCompatDialog(getContext(), R.style.EasyAndroid_Dialog_Translucent_BackgroundDimEnabled);
        typeImageDialog.setContentView(dialogView);
        typeImageDialog.setCanceledOnTouchOutside(false);
        return typeImageDialog;
    }

}
