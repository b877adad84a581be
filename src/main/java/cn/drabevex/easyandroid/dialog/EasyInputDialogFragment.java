/*
 * Builds a modal text-input dialog from values that chainable setters put into `extras`, which
 * onCreateDialog reads back by the same string keys from getArguments(). onCreateDialog inflates
 * the layout, chooses vertical or horizontal buttons and left or centred alignment, and fills the
 * title, hint, starting text and line limit. It then shows only the buttons that have non-empty
 * text. Each button passes the live EditText to its InputListener and then dismisses the dialog.
 * When the dialog is shown, the field takes focus and the soft keyboard is requested.
 */
package cn.drabevex.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.location.KeyboardUtils;
import cn.drabevex.easyandroid.helper.text.EmptyCharSequence;
import cn.drabevex.easyandroid.util.res.ColorHexUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;

public class EasyInputDialogFragment extends AppCompatBaseDialogFragment {
    /**
     * Listeners live in plain fields, not in the arguments bundle, so a fragment that the system
     * re-creates starts with all three null.
     */
    protected InputListener positiveListener;
    protected InputListener negativeListener;
    protected InputListener cancelListener;

    public static EasyInputDialogFragment newInstance() {
        EasyInputDialogFragment fragment = new EasyInputDialogFragment();
        return fragment;
    }

    /**
     * Each setter returns this for chaining and writes one key that onCreateDialog reads with the
     * same string; calling a setter twice keeps only the last value.
     */
    public EasyInputDialogFragment setTitle(CharSequence title) {
        extras.putCharSequence("title", title);
        return this;
    }

    public EasyInputDialogFragment setContent(CharSequence content) {
        extras.putCharSequence("content", content);
        return this;
    }

    public EasyInputDialogFragment setContentId(int contentId) {
        extras.putInt("contentId", contentId);
        return this;
    }

    /**
     * Stored as a CharSequence under "hint", which is the getter onCreateDialog uses for this key.
     */
    public EasyInputDialogFragment setHint(String hint) {
        extras.putCharSequence("hint", hint);
        return this;
    }

    public EasyInputDialogFragment setHintId(int hintId) {
        extras.putInt("hintId", hintId);
        return this;
    }

    public EasyInputDialogFragment setTitleId(int titleId) {
        extras.putInt("titleId", titleId);
        return this;
    }

    /**
     * The button appears only when positiveText is non-empty. The listener replaces any one set
     * earlier, including one passed to setPositiveTextId.
     */
    public EasyInputDialogFragment setPositiveText(CharSequence positiveText, InputListener positiveListener) {
        extras.putCharSequence("positiveText", positiveText);
        this.positiveListener = positiveListener;
        return this;
    }

    /**
     * When this is never called, onCreateDialog falls back to 10 lines.
     */
    public EasyInputDialogFragment setMaxLines(int maxLines) {
        extras.putInt("maxLines", maxLines);
        return this;
    }

    public EasyInputDialogFragment setPositiveTextId(int positiveTextId, InputListener positiveListener) {
        extras.putInt("positiveTextId", positiveTextId);
        this.positiveListener = positiveListener;
        return this;
    }

    public EasyInputDialogFragment setNegativeText(CharSequence negativeText, InputListener negativeListener) {
        extras.putCharSequence("negativeText", negativeText);
        this.negativeListener = negativeListener;
        return this;
    }

    public EasyInputDialogFragment setNegativeTextId(int negativeTextId, InputListener negativeListener) {
        extras.putInt("negativeTextId", negativeTextId);
        this.negativeListener = negativeListener;
        return this;
    }

    /**
     * Besides keeping the listener, this stores cancelable = true. A later allowCancel(false)
     * overwrites that flag but not the listener.
     */
    public EasyInputDialogFragment setCancelListener(InputListener cancelListener) {
        this.cancelListener = cancelListener;
        extras.putBoolean("cancelable", true);
        return this;
    }

    /**
     * Read with a default of true, so a dialog is cancelable unless this is called with false.
     */
    public EasyInputDialogFragment allowCancel(boolean cancelable) {
        extras.putBoolean("cancelable", cancelable);
        return this;
    }

    /**
     * true inflates the vertical button layout with centred gravity; otherwise the horizontal
     * layout is used.
     */
    public EasyInputDialogFragment setVertical(boolean vertical) {
        extras.putBoolean("vertical", vertical);
        return this;
    }

    /**
     * An explicit value here wins over the localized default that onCreateDialog derives from the
     * "easy_dialog_gravity_center" string.
     */
    public EasyInputDialogFragment setCenter(boolean center) {
        extras.putBoolean("center", center);
        return this;
    }

    /**
     * The same callback serves the positive, negative and cancel paths. On cancel the EditText
     * argument is null, because onCancel has no view reference.
     */
    public interface InputListener {
        void onConfirm(EasyInputDialogFragment fragment, EditText editText);
    }

    /**
     * Runs when the dialog is cancelled, for example by the back key. The listener fires only if
     * one is set and the stored "cancelable" flag is not false; a missing flag counts as true.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            if (ExtrasReader.getBooleanFromBundle(getArguments(), "cancelable", true)) {
                cancelListener.onConfirm(this, null);
            }
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because the AlertDialog built below hosts the view through
        // setView.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_input_layout, null);

        // Centring defaults to true only when the localized string equals "1". TextUtils.equals
        // returns false for a null lookup rather than throwing.
        boolean center = ExtrasReader.getBooleanFromBundle(getArguments(), "center", TextUtils.equals(LocalizedStrings.getLocalizedString(getContext(), "easy_dialog_gravity_center"), "1"));

        FrameLayout easyDialogButtonLayout = ViewBinder.findView(dialogView, R.id.easy_dialog_button_layout);
        if (ExtrasReader.getBooleanFromBundle(getArguments(), "vertical", false)) {
            // The chosen button layout is inflated straight into the FrameLayout container, so
            // exactly one of the two layouts exists under that container.
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_vertical_layout, easyDialogButtonLayout);
            ViewBinder.setGravity(dialogView, R.id.easy_dialog_button_vertical_layout, Gravity.CENTER);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_horizontal_layout, easyDialogButtonLayout);
            // Horizontal buttons sit at the right unless centring is on; for example, center =
            // false gives Gravity.RIGHT.
            ViewBinder.setGravity(dialogView, R.id.easy_dialog_button_horizontal_layout, center ? Gravity.CENTER : Gravity.RIGHT);
        }

        CharSequence title = ExtrasReader.getCharSequenceFromBundle(getArguments(), "title", new EmptyCharSequence());
        // Only a non-empty title is written, and its alignment follows the same centre flag as the
        // buttons.
        if (!TextUtils.isEmpty(title)) {
            ViewBinder.setText(dialogView, R.id.easy_dialog_title, title);
            ViewBinder.setGravity(dialogView, R.id.easy_dialog_title, !center ? Gravity.LEFT : Gravity.CENTER);
        }

        final EditText editText = ViewBinder.findView(dialogView, R.id.easy_dialog_edit);
        editText.setHint(ExtrasReader.getCharSequenceFromBundle(getArguments(), "hint", new EmptyCharSequence()));
        editText.setText(ExtrasReader.getCharSequenceFromBundle(getArguments(), "content", new EmptyCharSequence()));
        // Places the cursor after the prefilled text; for example, content "abc" puts the
        // selection at index 3.
        editText.setSelection(ExtrasReader.getCharSequenceFromBundle(getArguments(), "content", new EmptyCharSequence()).length());
        editText.setMaxLines(ExtrasReader.getIntFromBundle(getArguments(), "maxLines", 10));
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);

        CharSequence positiveText = ExtrasReader.getCharSequenceFromBundle(getArguments(), "positiveText", new EmptyCharSequence());
        if (!TextUtils.isEmpty(positiveText)) {
            // The button colour starts as the hex form of R.color.easy_action_color. A non-empty
            // "button_color" preference replaces it, for example "#FF5722".
            String tmpColor = ColorHexUtils.toHex(ContextCompat.getColor(getContext(), R.color.easy_action_color));
            if (!TextUtils.isEmpty(PreferenceUtils.getString(getContext(), "button_color", ""))) {
                tmpColor = PreferenceUtils.getString(getContext(), "button_color", "");
            }
            // Color.parseColor throws IllegalArgumentException if the preference string is not in
            // a form it accepts, such as #RRGGBB or #AARRGGBB.
            ViewBinder.setBackground(dialogView, R.id.easy_dialog_button_positive, DrawableUtils.createButtonDrawable(getContext(), Color.parseColor(tmpColor), true, DimenUtils.dpToPx(getContext(), 32.0F)));
            ViewBinder.setVisible(dialogView, R.id.easy_dialog_button_positive, true);
            ViewBinder.setText(dialogView, R.id.easy_dialog_button_positive, positiveText);
            ViewBinder.setOnClickListener(dialogView, R.id.easy_dialog_button_positive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismissal, so it can still read the EditText's text
                    // while the dialog is open.
                    if (positiveListener != null) {
                        positiveListener.onConfirm(EasyInputDialogFragment.this, editText);
                    }
                    // Unlike dismiss(), dismissAllowingStateLoss does not throw when the host has
                    // already saved its state.
                    dismissAllowingStateLoss();
                }
            });
        }

        CharSequence negativeText = ExtrasReader.getCharSequenceFromBundle(getArguments(), "negativeText", new EmptyCharSequence());
        // Without non-empty negative text the negative button is never made visible and gets no
        // click handler.
        if (!TextUtils.isEmpty(negativeText)) {
            ViewBinder.setVisible(dialogView, R.id.easy_dialog_button_negative, true);
            ViewBinder.setText(dialogView, R.id.easy_dialog_button_negative, negativeText);
            ViewBinder.setOnClickListener(dialogView, R.id.easy_dialog_button_negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onConfirm(EasyInputDialogFragment.this, editText);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        // A set cancel listener forces the dialog to be cancelable. For example,
        // setCancelListener(l) then allowCancel(false) still leaves it cancelable, but onCancel
        // then skips l because the stored flag is false.
        setCancelable(cancelListener != null || ExtrasReader.getBooleanFromBundle(getArguments(), "cancelable", true));

        Dialog inputDialog = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .create();
        // Focus and the keyboard are requested on show, once the dialog window exists, because the
        // soft keyboard needs a visible window to attach to.
        inputDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                focusInput(editText);
            }
        });
        // Touches outside never cancel; only the back key does, and only when the dialog is
        // cancelable.
        inputDialog.setCanceledOnTouchOutside(false);
        return inputDialog;
    }

    /**
     * A null EditText is ignored; otherwise the field takes focus first so that
     * KeyboardUtils.showSoftInput targets it.
     */
    public void focusInput(EditText editText) {
        if (editText != null) {
            editText.requestFocus();
            KeyboardUtils.showSoftInput(editText);
        }
    }

}
