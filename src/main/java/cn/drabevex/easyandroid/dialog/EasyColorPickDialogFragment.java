/*
 * Shows a color-picker dialog built from a custom layout: a grid of preset swatches, a text field
 * holding the chosen color, and styled positive and negative buttons. Chainable setters store the
 * title, button texts, centering, the cancel flag and a preselected color in the inherited extras
 * bundle, and keep the listeners in fields. onCreateDialog reads these back through getArguments()
 * and wires each swatch so that tapping it highlights the swatch and copies its tag into the text
 * field. When the positive button is pressed, a seven- or nine-character text that
 * Color.parseColor accepts is passed to the listener and closes the dialog; any other text is
 * ignored.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.LocalizedStrings;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.text.EmptyCharSequence;
import cn.drabevex.easyandroid.util.res.ColorHexUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;
import cn.drabevex.easyandroid.view.flowlayout.FlowLayout;

public class EasyColorPickDialogFragment extends AppCompatBaseDialogFragment {

    public EasyColorPickDialogFragment() {
        super();
    }

    public static EasyColorPickDialogFragment newInstance() {
        return new EasyColorPickDialogFragment();
    }

    public EasyColorPickDialogFragment setTitleId(int titleId) {
        extras.putInt("titleId", titleId);
        return this;
    }

    public EasyColorPickDialogFragment setTitle(CharSequence title) {
        extras.putCharSequence("title", title);
        return this;
    }

    /**
     * Also forces the cancelable flag to true. If setCancelableFlag(false) comes later, the dialog
     * stays cancelable because of the listener, but onCancel skips the listener.
     */
    public EasyColorPickDialogFragment setCancelListener(ButtonListener listener) {
        this.cancelListener = listener;
        extras.putBoolean("cancelable", true);
        return this;
    }

    public EasyColorPickDialogFragment setCancelableFlag(boolean cancelable) {
        extras.putBoolean("cancelable", cancelable);
        return this;
    }

    /**
     * Overrides the localized default read in onCreateDialog. It aligns the title and the
     * horizontal button row; the vertical row is centered regardless.
     */
    public EasyColorPickDialogFragment setCenter(boolean isCenter) {
        extras.putBoolean("center", isCenter);
        return this;
    }

    public EasyColorPickDialogFragment setNegativeTextId(@StringRes int negativeTextId, ButtonListener listener) {
        extras.putInt("negativeTextId", negativeTextId);
        this.negativeListener = listener;
        return this;
    }

    public EasyColorPickDialogFragment setNegativeText(CharSequence negativeText, ButtonListener listener) {
        extras.putCharSequence("negativeText", negativeText);
        this.negativeListener = listener;
        return this;
    }

    public EasyColorPickDialogFragment setPositiveTextId(@StringRes int positiveTextId, ColorPickListener listener) {
        extras.putInt("positiveTextId", positiveTextId);
        this.positiveListener = listener;
        return this;
    }

    public EasyColorPickDialogFragment setPositiveText(CharSequence positiveText, ColorPickListener listener) {
        extras.putCharSequence("positiveText", positiveText);
        this.positiveListener = listener;
        return this;
    }

    /**
     * The Only variants change just the label and leave any earlier positiveListener in place, so
     * with none set a valid pick closes the dialog without a callback.
     */
    public EasyColorPickDialogFragment setPositiveTextIdOnly(@StringRes int positiveTextId) {
        extras.putInt("positiveTextId", positiveTextId);
        return this;
    }

    public EasyColorPickDialogFragment setPositiveTextOnly(CharSequence positiveText) {
        extras.putCharSequence("positiveText", positiveText);
        return this;
    }

    /**
     * Converts the value with ColorHexUtils.toHex and stores it under the same key as
     * setSelectColor, so the later of the two calls wins.
     */
    public EasyColorPickDialogFragment setSelectColorRes(int selectColor) {
        extras.putCharSequence("selectColor", ColorHexUtils.toHex(selectColor));
        return this;
    }

    /**
     * A swatch is highlighted only when its tag equals this string ignoring case. For example, a
     * tag "#FF0000" matches "#ff0000" but not "ff0000".
     */
    public EasyColorPickDialogFragment setSelectColor(String selectColor) {
        extras.putCharSequence("selectColor", selectColor);
        return this;
    }

    protected ColorPickListener positiveListener;
    protected ButtonListener negativeListener;
    protected ButtonListener cancelListener;

    /**
     * The cancel listener receives BUTTON_NEUTRAL as which, and only while the cancelable flag is
     * true.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null && ExtrasReader.getBooleanFromBundle(getArguments(), "cancelable", true)) {
            cancelListener.onButtonClick(this, AlertDialog.BUTTON_NEUTRAL);
        }
    }

    /**
     * The layout is inflated with a null parent because the builder attaches it through setView;
     * the lint suppression covers that.
     */
    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

        final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_color_pick_layout, null);

        // By default, centering is on only when the localized string "easy_dialog_gravity_center"
        // is exactly "1"; a stored "center" flag replaces that default.
        boolean isCenter = ExtrasReader.getBooleanFromBundle(getArguments(), "center", TextUtils.equals(LocalizedStrings.getLocalizedString(getContext(), "easy_dialog_gravity_center"), "1"));

        FrameLayout buttonLayout = ViewBinder.findView(dialogView, R.id.easy_dialog_button_layout);
        // Falls back to false, giving the horizontal button row unless the bundle holds "vertical"
        // as true.
        boolean isVertical = ExtrasReader.getBooleanFromBundle(getArguments(), "vertical", false);
        if (isVertical) {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_vertical_layout, buttonLayout);
            ViewBinder.setGravity(dialogView, R.id.easy_dialog_button_vertical_layout, Gravity.CENTER);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_horizontal_layout, buttonLayout);
            ViewBinder.setGravity(dialogView, R.id.easy_dialog_button_horizontal_layout, isCenter ? Gravity.CENTER : Gravity.RIGHT);
        }

        CharSequence title = ExtrasReader.getCharSequenceFromBundle(getArguments(), "title", new EmptyCharSequence());
        if (!TextUtils.isEmpty(title)) {
            ViewBinder.setText(dialogView, R.id.easy_dialog_title, title);
            ViewBinder.setGravity(dialogView, R.id.easy_dialog_title, isCenter ? Gravity.CENTER : Gravity.LEFT);
        }

        // Each FlowLayout child is cast to a wrapper ViewGroup whose first child is the swatch,
        // and that swatch's tag holds its color text.
        final FlowLayout flowLayout = ViewBinder.findView(dialogView, R.id.easy_color_pick_dialog_flow_layout);
        for (int i = 0; i < flowLayout.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) flowLayout.getChildAt(i);
            View view = viewGroup.getChildAt(0);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every wrapper before highlighting the tapped one keeps at most one
                    // swatch highlighted. The tag then replaces whatever was typed.
                    for (int i = 0; i < flowLayout.getChildCount(); i++) {
                        ViewGroup viewGroup = (ViewGroup) flowLayout.getChildAt(i);
                        viewGroup.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.zxing_transparent));
                    }
                    ((ViewGroup) v.getParent()).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.easy_action_color));
                    ViewBinder.setInputText(dialogView, R.id.easy_color_pick_dialog_input_edit, v.getTag().toString());
                }
            });
        }

        // The text field is filled even when no swatch tag matches, and every wrapper whose tag
        // matches gets highlighted.
        CharSequence selectColor = ExtrasReader.getCharSequenceFromBundle(getArguments(), "selectColor", new EmptyCharSequence());
        if (!TextUtils.isEmpty(selectColor)) {
            ViewBinder.setInputText(dialogView, R.id.easy_color_pick_dialog_input_edit, selectColor.toString());
            for (int i = 0; i < flowLayout.getChildCount(); i++) {
                ViewGroup viewGroup = (ViewGroup) flowLayout.getChildAt(i);
                Object tag = viewGroup.getChildAt(0).getTag();
                if (tag != null && tag.toString().equalsIgnoreCase(selectColor.toString())) {
                    viewGroup.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.easy_action_color));
                }
            }
        }

        CharSequence positiveText = ExtrasReader.getCharSequenceFromBundle(getArguments(), "positiveText", new EmptyCharSequence());
        if (!TextUtils.isEmpty(positiveText)) {
            // The button color is the "button_color" preference when it is non-empty, otherwise
            // easy_action_color as hex. Either string goes through Color.parseColor, together with
            // 32dp converted to pixels.
            String easyActionColor = ColorHexUtils.toHex(ContextCompat.getColor(getContext(), R.color.easy_action_color));
            String actionColor = !TextUtils.isEmpty(PreferenceUtils.getString(getContext(), "button_color", "")) ? PreferenceUtils.getString(getContext(), "button_color", "") : easyActionColor;
            ViewBinder.setBackground(dialogView, R.id.easy_dialog_button_positive, DrawableUtils.createButtonDrawable(getContext(), Color.parseColor(actionColor), true, DimenUtils.dpToPx(getContext(), 32.0F)));
            ViewBinder.setVisible(dialogView, R.id.easy_dialog_button_positive, true);
            ViewBinder.setText(dialogView, R.id.easy_dialog_button_positive, positiveText);
            ViewBinder.setOnClickListener(dialogView, R.id.easy_dialog_button_positive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText editText = ViewBinder.findView(dialogView, R.id.easy_color_pick_dialog_input_edit);
                    // The field is read at click time, so text typed after picking a swatch takes
                    // precedence.
                    String color = "";
                    if (editText != null && editText.getText() != null) {
                        color = editText.getText().toString();
                    }
                    // A missing '#' is added. For example, "ff0000" becomes "#ff0000" (length 7)
                    // and is accepted, while "abc" becomes "#abc" (length 4) and is ignored.
                    if (!color.startsWith("#")) {
                        color = "#" + color;
                    }
                    // Only #RRGGBB or #AARRGGBB; parseColor rejects anything that is not a valid color
                    if (color.length() == 7 || color.length() == 9) {
                        // The parseColor result is discarded and serves only as a check. The
                        // listener gets the text as entered, with the '#' prefix, and on any
                        // exception the dialog stays open without calling the listener.
                        try {
                            Color.parseColor(color);
                            if (EasyColorPickDialogFragment.this.positiveListener != null) {
                                EasyColorPickDialogFragment.this.positiveListener.onColorPicked(EasyColorPickDialogFragment.this, color, AlertDialog.BUTTON_POSITIVE);
                            }
                            EasyColorPickDialogFragment.this.dismissAllowingStateLoss();
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }

        CharSequence negativeText = ExtrasReader.getCharSequenceFromBundle(getArguments(), "negativeText", new EmptyCharSequence());
        if (!TextUtils.isEmpty(negativeText)) {
            ViewBinder.setVisible(dialogView, R.id.easy_dialog_button_negative, true);
            ViewBinder.setText(dialogView, R.id.easy_dialog_button_negative, negativeText);
            // Reports BUTTON_NEGATIVE and then dismisses; unlike the positive button, it needs no
            // valid input.
            ViewBinder.setOnClickListener(dialogView, R.id.easy_dialog_button_negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EasyColorPickDialogFragment.this.negativeListener != null) {
                        EasyColorPickDialogFragment.this.negativeListener.onButtonClick(EasyColorPickDialogFragment.this, AlertDialog.BUTTON_NEGATIVE);
                    }
                    EasyColorPickDialogFragment.this.dismissAllowingStateLoss();
                }
            });
        }

        // Cancelable when a cancel listener exists or the flag is true, which is the same rule as
        // the plain dialog.
        this.setCancelable(cancelListener != null || ExtrasReader.getBooleanFromBundle(getArguments(), "cancelable", true));
        AlertDialog.Builder alertDialogBuilder = dialogBuilder
                .setView(dialogView);
        AlertDialog dialog = alertDialogBuilder.create();
        // Taps outside the dialog never cancel it, so only a cancel through the dialog itself
        // reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public interface ButtonListener {

        void onButtonClick(EasyColorPickDialogFragment easyColorPickDialogFragment, int which);
    }

    /**
     * color is the entered text with a leading '#', and which is always BUTTON_POSITIVE.
     */
    public interface ColorPickListener {

        void onColorPicked(EasyColorPickDialogFragment easyColorPickDialogFragment, String color, int which);
    }
}
