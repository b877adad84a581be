/*
 * Shows a translucent progress dialog whose label comes from the "text" argument, or from
 * R.string.loading when that argument is absent. The cancel listener gets Dialog.BUTTON_NEUTRAL
 * when the dialog is cancelled and the stored "cancelable" flag allows it. Outside touches never
 * cancel the dialog.
 */
package cn.drabevex.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.ExtrasReader;

public class LoadingDialogFragment extends AppCompatBaseDialogFragment {
    /**
     * This field is not in the arguments, so it is null again after the system re-creates the
     * fragment.
     */
    protected LoadingListener cancelListener;

    public static LoadingDialogFragment newInstance() {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        return fragment;
    }

    public LoadingDialogFragment setTextId(int textId) {
        extras.putInt("textId", textId);
        return this;
    }

    public LoadingDialogFragment setText(CharSequence text) {
        extras.putCharSequence("text", text);
        return this;
    }

    /**
     * Also stores cancelable = true, which a later allowCancel(false) overwrites.
     */
    public LoadingDialogFragment setCancelListener(LoadingListener cancelListener) {
        this.cancelListener = cancelListener;
        extras.putBoolean("cancelable", true);
        return this;
    }

    public LoadingDialogFragment allowCancel(boolean cancelable) {
        extras.putBoolean("cancelable", cancelable);
        return this;
    }

    public interface LoadingListener {
        void onResult(LoadingDialogFragment fragment, int which);
    }

    /**
     * Calls the listener only if it is set and "cancelable" is not false; a missing flag counts as
     * true.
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
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.loading_dialog_layout, null);

        // The label is read as a String under "text", the key setText writes, and falls back to
        // R.string.loading.
        ViewBinder.setText(dialogView, R.id.loading_dialog_text, ExtrasReader.getStringFromBundle(getArguments(), "text", getString(R.string.loading)));

        // A set listener forces the dialog to be cancelable even when allowCancel(false) was
        // applied later.
        setCancelable(cancelListener != null || ExtrasReader.getBooleanFromBundle(getArguments(), "cancelable", true));

        AppCompatDialog loadingDialog = new AppCompatDialog(getContext(), R.style.EasyAndroid_Dialog_Translucent);
        loadingDialog.setContentView(dialogView);
        loadingDialog.setCanceledOnTouchOutside(false);
        return loadingDialog;
    }

}
