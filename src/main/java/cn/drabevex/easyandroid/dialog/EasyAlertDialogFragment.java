/*
 * Builds an alert dialog entirely from an arguments bundle that chainable setters fill with text,
 * resource ids and flags. Click listeners are kept in fields instead of the bundle. At show time
 * the base class turns each ...Id key into text. onCreateDialog then inflates the layout and fills
 * the title, the content and up to three buttons, or replaces the buttons with a clickable item
 * list. Each button or item click calls its listener, if set, and then dismisses the dialog.
 * Cancelling reaches cancelListener through onCancel.
 */
package cn.drabevex.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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

import java.util.List;

/*
 * Alert dialog built from its arguments: title, content, buttons and an item list
 */
public class EasyAlertDialogFragment extends AppCompatBaseDialogFragment {

    /**
     * Each listener receives this fragment and a number. For buttons the number is a
     * Dialog.BUTTON_* constant, for items it is the item position, and for a cancel it is 0.
     */
    protected DialogClickListener positiveListener;
    protected DialogClickListener negativeListener;
    protected DialogClickListener neutralListener;
    protected DialogClickListener cancelListener;
    protected DialogClickListener itemListener;

    public static EasyAlertDialogFragment newInstance() {
        return new EasyAlertDialogFragment();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // The listener runs only while "cancelable" is true or absent. If setDismissable(false)
        // follows setCancelListener, the dialog stays cancellable (see below), but this call is
        // skipped.
        if (cancelListener != null && ExtrasReader.getBooleanFromBundle(getArguments(), "cancelable", true)) {
            cancelListener.onButtonClick(this, 0);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_alert_layout, null);
        // Centering defaults to true only when the localized string equals "1". An explicit
        // "center" argument overrides that default.
        boolean center = ExtrasReader.getBooleanFromBundle(getArguments(), "center", TextUtils.equals(LocalizedStrings.getLocalizedString(getContext(), "easy_dialog_gravity_center"), "1"));

        // 按钮方向
        FrameLayout buttonParent = ViewBinder.findView(view, R.id.easy_dialog_button_layout);
        // The vertical button layout is always centered. The horizontal one is centered or
        // right-aligned according to center.
        if (ExtrasReader.getBooleanFromBundle(getArguments(), "vertical", false)) {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_vertical_layout, buttonParent);
            ViewBinder.setGravity(view, R.id.easy_dialog_button_vertical_layout, Gravity.CENTER);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_horizontal_layout, buttonParent);
            ViewBinder.setGravity(view, R.id.easy_dialog_button_horizontal_layout, center ? Gravity.CENTER : Gravity.RIGHT);
        }

        // 标题
        CharSequence title = ExtrasReader.getCharSequenceFromBundle(getArguments(), "title", new EmptyCharSequence());
        if (!TextUtils.isEmpty(title)) {
            ViewBinder.setText(view, R.id.easy_dialog_title, title);
            ViewBinder.setGravity(view, R.id.easy_dialog_title, center ? Gravity.CENTER : Gravity.LEFT);
        }

        // 内容
        CharSequence content = ExtrasReader.getCharSequenceFromBundle(getArguments(), "content", new EmptyCharSequence());
        if (!TextUtils.isEmpty(content)) {
            ViewBinder.setText(view, R.id.easy_dialog_content, content);
            // Spannable content gets a LinkMovementMethod so that clickable spans respond to taps.
            if (content instanceof Spannable) {
                TextView tv = ViewBinder.findView(view, R.id.easy_dialog_content);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // Text of 200 characters or more shrinks to 12dp. The size is converted to pixels and
            // passed with unit 0, which TypedValue defines as pixels.
            if (content.length() >= 200) {
                ViewBinder.setTextSize(view, R.id.easy_dialog_content, 0, DimenUtils.dpToPx(getContext(), 12.0F));
            }
        }
        // Runs after the length rule, so a positive explicit size wins over the 12dp shrink.
        // textUnit defaults to 0, the pixel unit.
        int textSize = ExtrasReader.getIntFromBundle(getArguments(), "textSize", 0);
        if (textSize > 0) {
            int textUnit = ExtrasReader.getIntFromBundle(getArguments(), "textUnit", 0);
            ViewBinder.setTextSize(view, R.id.easy_dialog_content, textUnit, textSize);
        }

        // 按钮
        CharSequence positiveText = ExtrasReader.getCharSequenceFromBundle(getArguments(), "positiveText", new EmptyCharSequence());
        if (!TextUtils.isEmpty(positiveText)) {
            String defaultActionColor = ColorHexUtils.toHex(ContextCompat.getColor(getContext(), R.color.easy_action_color));
            // A non-empty "button_color" preference replaces the resource color. Color.parseColor
            // throws IllegalArgumentException if the stored string is not a color it accepts.
            String actionColor = !TextUtils.isEmpty(PreferenceUtils.getString(getContext(), "button_color", "")) ? PreferenceUtils.getString(getContext(), "button_color", "") : defaultActionColor;

            // Only the positive button gets a drawable built from the action color and 32dp. The
            // negative and neutral buttons keep their layout styling.
            ViewBinder.setBackground(view, R.id.easy_dialog_button_positive, DrawableUtils.createButtonDrawable(getContext(), Color.parseColor(actionColor), true, DimenUtils.dpToPx(getContext(), 32.0F)));
            ViewBinder.setVisible(view, R.id.easy_dialog_button_positive, true);
            ViewBinder.setText(view, R.id.easy_dialog_button_positive, positiveText);
            ViewBinder.setOnClickListener(view, R.id.easy_dialog_button_positive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        // BUTTON_POSITIVE is -1, NEGATIVE is -2 and NEUTRAL is -3, so these values
                        // never clash with item positions, which start at 0.
                        positiveListener.onButtonClick(EasyAlertDialogFragment.this, Dialog.BUTTON_POSITIVE);
                    }
                    // The dialog closes even when no listener is set.
                    dismissAllowingStateLoss();
                }
            });
        }
        CharSequence negativeText = ExtrasReader.getCharSequenceFromBundle(getArguments(), "negativeText", new EmptyCharSequence());
        if (!TextUtils.isEmpty(negativeText)) {
            ViewBinder.setVisible(view, R.id.easy_dialog_button_negative, true);
            ViewBinder.setText(view, R.id.easy_dialog_button_negative, negativeText);
            ViewBinder.setOnClickListener(view, R.id.easy_dialog_button_negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onButtonClick(EasyAlertDialogFragment.this, Dialog.BUTTON_NEGATIVE);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }
        CharSequence neutralText = ExtrasReader.getCharSequenceFromBundle(getArguments(), "neutralText", new EmptyCharSequence());
        if (!TextUtils.isEmpty(neutralText)) {
            ViewBinder.setVisible(view, R.id.easy_dialog_button_neutral, true);
            ViewBinder.setText(view, R.id.easy_dialog_button_neutral, neutralText);
            ViewBinder.setOnClickListener(view, R.id.easy_dialog_button_neutral, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (neutralListener != null) {
                        neutralListener.onButtonClick(EasyAlertDialogFragment.this, Dialog.BUTTON_NEUTRAL);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        // 列表项
        CharSequence[] items = ExtrasReader.getCharSequenceArrayFromBundle(getArguments(), "items", new CharSequence[0]);
        // A non-empty list hides all three buttons, even if their texts were set, and takes the
        // place of the content text.
        if (items != null && items.length > 0) {
            ViewBinder.setVisible(view, R.id.easy_dialog_button_positive, false);
            ViewBinder.setVisible(view, R.id.easy_dialog_button_negative, false);
            ViewBinder.setVisible(view, R.id.easy_dialog_button_neutral, false);

            int margin4 = DimenUtils.dpToPx(getContext(), 4.0F);
            int margin20 = DimenUtils.dpToPx(getContext(), 20.0F);
            // Without a title, the root gets 4dp of padding top and bottom and the scroll view
            // gets none. With a title, the root's top padding grows to 20dp and the scroll view
            // gets 4dp at the top.
            if (TextUtils.isEmpty(title)) {
                ViewBinder.setVisible(view, R.id.easy_dialog_title, false);
                ViewBinder.setPadding(view, R.id.easy_dialog_layout, 0, margin4, 0, margin4);
                ViewBinder.setPadding(view, R.id.easy_dialog_content_scrollview, 0, 0, 0, 0);
            } else {
                ViewBinder.setVisible(view, R.id.easy_dialog_title, true);
                ViewBinder.setPadding(view, R.id.easy_dialog_layout, 0, margin20, 0, margin4);
                ViewBinder.setPadding(view, R.id.easy_dialog_content_scrollview, 0, margin4, 0, 0);
            }

            ViewBinder.setVisible(view, R.id.easy_dialog_content, false);
            final LinearLayout contentLayout = ViewBinder.findView(view, R.id.easy_dialog_content_layout);
            contentLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < items.length; i++) {
                CharSequence item = items[i];
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_list_item_layout, null);
                ViewBinder.setText(itemView, R.id.easy_dialog_list_item_content, item);
                // Stores the position as a tag under the item text id. The click handler reads it
                // back with toString and parseInt, so the third item reports 2.
                itemView.setTag(R.id.easy_dialog_list_item_content, i);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null) {
                            itemListener.onButtonClick(EasyAlertDialogFragment.this, Integer.parseInt(v.getTag(R.id.easy_dialog_list_item_content).toString()));
                        }
                        dismissAllowingStateLoss();
                    }
                });
                contentLayout.addView(itemView);
            }
        }

        // A cancel listener makes the dialog cancellable regardless of the argument. Otherwise
        // "cancelable" decides, and it defaults to true.
        setCancelable(cancelListener != null || ExtrasReader.getBooleanFromBundle(getArguments(), "cancelable", true));
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .create();
        // Touches outside the dialog never cancel it, so only back can cancel, and only while the
        // dialog is cancelable.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public interface DialogClickListener {
        void onButtonClick(EasyAlertDialogFragment dialog, int button);
    }

    /**
     * Also sets "cancelable" to true. A later setDismissable call overwrites that value.
     */
    public EasyAlertDialogFragment setCancelListener(DialogClickListener cancelListener) {
        this.cancelListener = cancelListener;
        extras.putBoolean("cancelable", true);
        return this;
    }

    public EasyAlertDialogFragment setDismissable(boolean cancelable) {
        extras.putBoolean("cancelable", cancelable);
        return this;
    }

    public EasyAlertDialogFragment setCenter(boolean center) {
        extras.putBoolean("center", center);
        return this;
    }

    public EasyAlertDialogFragment setContentId(int contentId) {
        // Stored as "contentId" and resolved into "content" at show time, which replaces any text
        // given to setContent.
        extras.putInt("contentId", contentId);
        return this;
    }

    public EasyAlertDialogFragment setContent(CharSequence content) {
        extras.putCharSequence("content", content);
        return this;
    }

    public EasyAlertDialogFragment setItemsId(int itemsId, DialogClickListener listener) {
        // The "sId" ending makes showDialogIn resolve this as a string-array resource into
        // "items".
        extras.putInt("itemsId", itemsId);
        this.itemListener = listener;
        return this;
    }

    public EasyAlertDialogFragment setItemList(List<CharSequence> items, DialogClickListener listener) {
        // Converted to an array because the bundle stores CharSequence arrays. A null list throws
        // here.
        extras.putCharSequenceArray("items", items.toArray(new CharSequence[items.size()]));
        this.itemListener = listener;
        return this;
    }

    public EasyAlertDialogFragment setItemArray(CharSequence[] items, DialogClickListener listener) {
        extras.putCharSequenceArray("items", items);
        this.itemListener = listener;
        return this;
    }

    public EasyAlertDialogFragment setContentResId(int contentId) {
        return this.setContentId(contentId);
    }

    public EasyAlertDialogFragment setContentText(CharSequence content) {
        return this.setContent(content);
    }

    public EasyAlertDialogFragment setNegativeTextId(int negativeTextId, DialogClickListener negativeListener) {
        extras.putInt("negativeTextId", negativeTextId);
        this.negativeListener = negativeListener;
        return this;
    }

    public EasyAlertDialogFragment setNegativeText(CharSequence negativeText, DialogClickListener negativeListener) {
        extras.putCharSequence("negativeText", negativeText);
        this.negativeListener = negativeListener;
        return this;
    }

    public EasyAlertDialogFragment setNeutralTextId(int neutralTextId, DialogClickListener neutralListener) {
        extras.putInt("neutralTextId", neutralTextId);
        this.neutralListener = neutralListener;
        return this;
    }

    public EasyAlertDialogFragment setNeutralText(CharSequence neutralText, DialogClickListener neutralListener) {
        extras.putCharSequence("neutralText", neutralText);
        this.neutralListener = neutralListener;
        return this;
    }

    public EasyAlertDialogFragment setPositiveTextId(int positiveTextId, DialogClickListener positiveListener) {
        extras.putInt("positiveTextId", positiveTextId);
        this.positiveListener = positiveListener;
        return this;
    }

    public EasyAlertDialogFragment setPositiveText(CharSequence positiveText, DialogClickListener positiveListener) {
        extras.putCharSequence("positiveText", positiveText);
        this.positiveListener = positiveListener;
        return this;
    }

    public EasyAlertDialogFragment setTextSizeAndUnit(int unit, int textSize) {
        // The unit comes first. A size of 0 or less leaves the content text size unchanged.
        extras.putInt("textSize", textSize);
        extras.putInt("textUnit", unit);
        return this;
    }

    public EasyAlertDialogFragment setTitleId(int titleId) {
        extras.putInt("titleId", titleId);
        return this;
    }

    public EasyAlertDialogFragment setTitle(CharSequence title) {
        extras.putCharSequence("title", title);
        return this;
    }

    public EasyAlertDialogFragment setVertical(boolean vertical) {
        extras.putBoolean("vertical", vertical);
        return this;
    }
}
