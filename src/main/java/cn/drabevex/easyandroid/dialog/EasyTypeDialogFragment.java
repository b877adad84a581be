/*
 * Builds a message dialog with an optional title, body text, remote image and up to two buttons,
 * all read from the arguments with the keys its chainable setters write. A positive button with no
 * TypeListener falls back to EasyTypeAction.startTypeActionWithArgs. That call uses the stored
 * title, type, action and args, and only runs when type and action are both non-empty. Button
 * clicks report Dialog.BUTTON_POSITIVE or BUTTON_NEGATIVE and cancellation reports BUTTON_NEUTRAL,
 * each to its own listener, and every button click dismisses the dialog.
 */
package cn.drabevex.easyandroid.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.helper.text.EmptyCharSequence;
import cn.drabevex.easyandroid.util.res.ColorHexUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;

public class EasyTypeDialogFragment extends AppCompatBaseDialogFragment {
    /**
     * These are plain fields, so they are not kept in the arguments and are null again when the
     * system re-creates the fragment.
     */
    protected TypeListener positiveListener;
    protected TypeListener negativeListener;
    protected TypeListener cancelListener;

    public static EasyTypeDialogFragment newInstance() {
        EasyTypeDialogFragment fragment = new EasyTypeDialogFragment();
        return fragment;
    }

    public EasyTypeDialogFragment setTitle(CharSequence title) {
        extras.putCharSequence("title", title);
        return this;
    }

    public EasyTypeDialogFragment setContent(CharSequence content) {
        extras.putCharSequence("content", content);
        return this;
    }

    public EasyTypeDialogFragment setContentId(int contentId) {
        extras.putInt("contentId", contentId);
        return this;
    }

    /**
     * The image is shown only when this is an http or https URL, as URLUtil.isNetworkUrl checks;
     * any other value hides the image view.
     */
    public EasyTypeDialogFragment setImg(String img) {
        extras.putString("img", img);
        return this;
    }

    public EasyTypeDialogFragment setTitleId(int titleId) {
        extras.putInt("titleId", titleId);
        return this;
    }

    /**
     * Sets both the label and the listener. A set positive listener fully replaces the type-action
     * fallback when the button is clicked.
     */
    public EasyTypeDialogFragment setPositiveTextWithListener(CharSequence positiveText, TypeListener positiveListener) {
        extras.putCharSequence("positiveText", positiveText);
        this.positiveListener = positiveListener;
        return this;
    }

    /**
     * Sets the label only and leaves positiveListener as it is, so a click launches the stored
     * type action unless a listener was set elsewhere.
     */
    public EasyTypeDialogFragment setPositiveText(CharSequence positiveText) {
        extras.putCharSequence("positiveText", positiveText);
        return this;
    }

    public EasyTypeDialogFragment setPositiveTextIdWithListener(int positiveTextId, TypeListener positiveListener) {
        extras.putInt("positiveTextId", positiveTextId);
        this.positiveListener = positiveListener;
        return this;
    }

    public EasyTypeDialogFragment setPositiveTextId(int positiveTextId) {
        extras.putInt("positiveTextId", positiveTextId);
        return this;
    }

    public EasyTypeDialogFragment setNegativeText(CharSequence negativeText, TypeListener negativeListener) {
        extras.putCharSequence("negativeText", negativeText);
        this.negativeListener = negativeListener;
        return this;
    }

    public EasyTypeDialogFragment setNegativeTextId(int negativeTextId, TypeListener negativeListener) {
        extras.putInt("negativeTextId", negativeTextId);
        this.negativeListener = negativeListener;
        return this;
    }

    /**
     * Also stores cancelable = true, but a later allowCancel(false) overwrites that flag while
     * keeping the listener.
     */
    public EasyTypeDialogFragment setCancelListener(TypeListener cancelListener) {
        this.cancelListener = cancelListener;
        extras.putBoolean("cancelable", true);
        return this;
    }

    public EasyTypeDialogFragment allowCancel(boolean cancelable) {
        extras.putBoolean("cancelable", cancelable);
        return this;
    }

    public EasyTypeDialogFragment setVertical(boolean vertical) {
        extras.putBoolean("vertical", vertical);
        return this;
    }

    public EasyTypeDialogFragment setCenter(boolean center) {
        extras.putBoolean("center", center);
        return this;
    }

    /**
     * Type, action and args are read only by the positive button's fallback path, and only when no
     * positive listener is set.
     */
    public EasyTypeDialogFragment setType(String type) {
        extras.putString("type", type);
        return this;
    }

    public EasyTypeDialogFragment setAction(String action) {
        extras.putString("action", action);
        return this;
    }

    public EasyTypeDialogFragment setArgs(String args) {
        extras.putString("args", args);
        return this;
    }

    /**
     * The which value is one of the Dialog.BUTTON_* constants: POSITIVE, NEGATIVE, or NEUTRAL for
     * a cancel.
     */
    public interface TypeListener {
        void onResult(EasyTypeDialogFragment fragment, int which);
    }


    /**
     * The cancel listener is called only when it is set and the "cancelable" flag is not false; a
     * missing flag counts as true.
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

    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the AlertDialog adopts it through setView; the lint
        // annotation above covers exactly this.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_type_layout, null);

        // Centring defaults to whether the localized "easy_dialog_gravity_center" string equals
        // "1"; the "center" argument overrides that default.
        boolean center = ExtrasReader.getBooleanFromBundle(getArguments(), "center", TextUtils.equals(LocalizedStrings.getLocalizedString(getContext(), "easy_dialog_gravity_center"), "1"));

        FrameLayout easyDialogButtonLayout = ViewBinder.findView(dialogView, R.id.easy_dialog_button_layout);
        if (ExtrasReader.getBooleanFromBundle(getArguments(), "vertical", false)) {
            // Exactly one button layout is inflated into the container, so the button ids found
            // below come from whichever layout was chosen.
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_vertical_layout, easyDialogButtonLayout);
            ViewBinder.setGravity(dialogView, R.id.easy_dialog_button_vertical_layout, Gravity.CENTER);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_horizontal_layout, easyDialogButtonLayout);
            ViewBinder.setGravity(dialogView, R.id.easy_dialog_button_horizontal_layout, center ? Gravity.CENTER : Gravity.RIGHT);
        }

        CharSequence title = ExtrasReader.getCharSequenceFromBundle(getArguments(), "title", new EmptyCharSequence());
        if (!TextUtils.isEmpty(title)) {
            ViewBinder.setText(dialogView, R.id.easy_dialog_title, title);
            ViewBinder.setGravity(dialogView, R.id.easy_dialog_title, !center ? Gravity.LEFT : Gravity.CENTER);
        }

        CharSequence content = ExtrasReader.getCharSequenceFromBundle(getArguments(), "content", new EmptyCharSequence());
        // Content is written only when non-empty, so an unset body leaves the layout's own text in
        // place.
        if (!TextUtils.isEmpty(content)) {
            ViewBinder.setText(dialogView, R.id.easy_dialog_content, content);
        }

        String img = ExtrasReader.getStringFromBundle(getArguments(), "img", "");
        if (!TextUtils.isEmpty(img) && URLUtil.isNetworkUrl(img)) {
            ViewBinder.setVisibility(dialogView, R.id.easy_dialog_img, View.VISIBLE);
            ImageLoader.with(getContext()).load(img).into((ImageView) ViewBinder.findView(dialogView, R.id.easy_dialog_img));
        } else {
            ViewBinder.setVisibility(dialogView, R.id.easy_dialog_img, View.GONE);
        }

        CharSequence positiveText = ExtrasReader.getCharSequenceFromBundle(getArguments(), "positiveText", new EmptyCharSequence());
        if (!TextUtils.isEmpty(positiveText)) {
            // The preference "button_color", when non-empty, overrides the resource colour.
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            String tmpColor = ColorHexUtils.toHex(ContextCompat.getColor(getContext(), R.color.easy_action_color));
            if (!TextUtils.isEmpty(PreferenceUtils.getString(getContext(), "button_color", ""))) {
                tmpColor = PreferenceUtils.getString(getContext(), "button_color", "");
            }
            ViewBinder.setBackground(dialogView, R.id.easy_dialog_button_positive, DrawableUtils.createButtonDrawable(getContext(), Color.parseColor(tmpColor), true, DimenUtils.dpToPx(getContext(), 32.0F)));
            ViewBinder.setVisible(dialogView, R.id.easy_dialog_button_positive, true);
            ViewBinder.setText(dialogView, R.id.easy_dialog_button_positive, positiveText);
            ViewBinder.setOnClickListener(dialogView, R.id.easy_dialog_button_positive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener takes priority. Without one, the fallback needs both "type" and
                    // "action" to be non-empty; otherwise the click only dismisses.
                    if (positiveListener != null) {
                        positiveListener.onResult(EasyTypeDialogFragment.this, Dialog.BUTTON_POSITIVE);
                    } else {
                        if (!TextUtils.isEmpty(ExtrasReader.getStringFromBundle(EasyTypeDialogFragment.this.getArguments(), "type", "")) && !TextUtils.isEmpty(ExtrasReader.getStringFromBundle(EasyTypeDialogFragment.this.getArguments(), "action", ""))) {
                            // The title is read back here as a String under "title", the same key
                            // setTitle writes.
                            EasyTypeAction.startTypeActionWithArgs(EasyTypeDialogFragment.this.getActivity(), ExtrasReader.getStringFromBundle(EasyTypeDialogFragment.this.getArguments(), "title", ""), ExtrasReader.getStringFromBundle(EasyTypeDialogFragment.this.getArguments(), "type", ""), ExtrasReader.getStringFromBundle(EasyTypeDialogFragment.this.getArguments(), "action", ""), ExtrasReader.getStringFromBundle(EasyTypeDialogFragment.this.getArguments(), "args", ""));
                        }
                    }
                    // Dismissal happens in every branch, after the listener or action runs.
                    // dismissAllowingStateLoss does not throw when state is already saved.
                    dismissAllowingStateLoss();
                }
            });
        }

        CharSequence negativeText = ExtrasReader.getCharSequenceFromBundle(getArguments(), "negativeText", new EmptyCharSequence());
        if (!TextUtils.isEmpty(negativeText)) {
            ViewBinder.setVisible(dialogView, R.id.easy_dialog_button_negative, true);
            ViewBinder.setText(dialogView, R.id.easy_dialog_button_negative, negativeText);
            ViewBinder.setOnClickListener(dialogView, R.id.easy_dialog_button_negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no negative listener, a click on the negative button only dismisses.
                    if (negativeListener != null) {
                        negativeListener.onResult(EasyTypeDialogFragment.this, Dialog.BUTTON_NEGATIVE);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        // A set cancel listener forces the dialog to be cancelable even if allowCancel(false) came
        // later; in that case onCancel still skips the listener.
        setCancelable(cancelListener != null || ExtrasReader.getBooleanFromBundle(getArguments(), "cancelable", true));

        Dialog typeDialog = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .create();
        // Outside touches never cancel; only the back key does, and only when cancelable.
        typeDialog.setCanceledOnTouchOutside(false);
        return typeDialog;
    }

}
