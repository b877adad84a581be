/*
 * Builds a standard AlertDialog from values stored through chainable setters, with the callbacks
 * kept on the fragment itself. Each setter either writes text, an array or a flag into the
 * inherited extras bundle under a fixed key, or stores a listener in a field, and returns this for
 * chaining. onCreateDialog reads those keys back through getArguments(). It adds a title, a
 * message, up to three buttons and item lists, each only when its stored value is present and
 * non-empty. Button and list clicks call the matching listener and then dismiss the fragment,
 * while multi-choice toggles only report and leave it open.
 */
package cn.drabevex.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.text.EmptyCharSequence;

import java.util.List;

/**
 * Settings live in the bundle, but listeners are plain fields rather than bundle entries, so an
 * instance built by the no-argument constructor starts with every listener null.
 */
public class EasyAppDialogFragment extends AppCompatBaseDialogFragment {

    public EasyAppDialogFragment() {
        super();
    }

    /**
     * Returns a fresh, unconfigured instance; every setting comes from the chained setters that
     * follow.
     */
    public static EasyAppDialogFragment newInstance() {
        return new EasyAppDialogFragment();
    }

    public EasyAppDialogFragment setTitle(CharSequence title) {
        extras.putCharSequence("title", title);
        return this;
    }

    public EasyAppDialogFragment setTitleId(int titleId) {
        extras.putInt("titleId", titleId);
        return this;
    }

    /**
     * Registering a cancel listener also forces the cancelable flag to true. A later
     * setCancelableFlag(false) still leaves the dialog cancelable, because the listener is
     * non-null, but onCancel then skips the listener because it checks the flag.
     */
    public EasyAppDialogFragment setCancelListener(ClickListener listener) {
        this.cancelListener = listener;
        extras.putBoolean("cancelable", true);
        return this;
    }

    /**
     * When never called, the dialog counts as cancelable, since both readers of "cancelable" fall
     * back to true.
     */
    public EasyAppDialogFragment setCancelableFlag(boolean cancelable) {
        extras.putBoolean("cancelable", cancelable);
        return this;
    }

    public EasyAppDialogFragment setContentId(@StringRes int contentId) {
        extras.putInt("contentId", contentId);
        return this;
    }

    public EasyAppDialogFragment setContentText(CharSequence content) {
        extras.putCharSequence("content", content);
        return this;
    }

    /**
     * The items setters and the single-choice setters all share itemsListener, so whichever is
     * called last decides which callback receives list taps.
     */
    public EasyAppDialogFragment setItemsId(@ArrayRes int itemsId, ClickListener listener) {
        extras.putInt("itemsId", itemsId);
        this.itemsListener = listener;
        return this;
    }

    public EasyAppDialogFragment setItemsList(List<CharSequence> items, ClickListener listener) {
        // The list is copied into an array of the same size, so later changes to the list do not
        // reach the dialog; a null list throws here.
        extras.putCharSequenceArray("items", items.toArray(new CharSequence[items.size()]));
        this.itemsListener = listener;
        return this;
    }

    public EasyAppDialogFragment setItemsArray(CharSequence[] items, ClickListener listener) {
        extras.putCharSequenceArray("items", items);
        this.itemsListener = listener;
        return this;
    }

    /**
     * Delegates to setContentId, so both write the same "contentId" key and the later call wins.
     */
    public EasyAppDialogFragment setContentResId(@StringRes int contentId) {
        return setContentId(contentId);
    }

    /**
     * Delegates to setContentText; both write "content", which onCreateDialog uses as the dialog
     * message.
     */
    public EasyAppDialogFragment setContentString(CharSequence content) {
        return setContentText(content);
    }

    public EasyAppDialogFragment setMultiChoiceItemsId(@ArrayRes int multiChoiceItemsId, boolean[] checkedItems, MultiChoiceListener listener) {
        extras.putInt("multiChoiceItemsId", multiChoiceItemsId);
        extras.putBooleanArray("checkedItems", checkedItems);
        this.multiChoiceListener = listener;
        return this;
    }

    /**
     * checkedItems gives the starting state, one flag per entry of multiChoiceItems, and the
     * listener then receives each later toggle.
     */
    public EasyAppDialogFragment setMultiChoiceItemsArray(CharSequence[] multiChoiceItems, boolean[] checkedItems, MultiChoiceListener listener) {
        extras.putCharSequenceArray("multiChoiceItems", multiChoiceItems);
        extras.putBooleanArray("checkedItems", checkedItems);
        this.multiChoiceListener = listener;
        return this;
    }

    public EasyAppDialogFragment setNegativeTextId(@StringRes int negativeTextId, ClickListener listener) {
        extras.putInt("negativeTextId", negativeTextId);
        this.negativeListener = listener;
        return this;
    }

    public EasyAppDialogFragment setNegativeText(CharSequence negativeText, ClickListener listener) {
        extras.putCharSequence("negativeText", negativeText);
        this.negativeListener = listener;
        return this;
    }

    public EasyAppDialogFragment setNeutralTextId(@StringRes int neutralTextId, ClickListener listener) {
        extras.putInt("neutralTextId", neutralTextId);
        this.neutralListener = listener;
        return this;
    }

    public EasyAppDialogFragment setNeutralText(CharSequence neutralText, ClickListener listener) {
        extras.putCharSequence("neutralText", neutralText);
        this.neutralListener = listener;
        return this;
    }

    /**
     * Each button setter pairs its text with a listener, so calling it again replaces both the
     * label and the callback.
     */
    public EasyAppDialogFragment setPositiveTextId(@StringRes int positiveTextId, ClickListener listener) {
        extras.putInt("positiveTextId", positiveTextId);
        this.positiveListener = listener;
        return this;
    }

    public EasyAppDialogFragment setPositiveText(CharSequence positiveText, ClickListener listener) {
        extras.putCharSequence("positiveText", positiveText);
        this.positiveListener = listener;
        return this;
    }

    /**
     * checkedItem is the index preselected when the list opens; onCreateDialog falls back to -1,
     * which AlertDialog treats as no selection.
     */
    public EasyAppDialogFragment setSingleChoiceItemsId(@ArrayRes int singleChoiceItemsId, int checkedItem, ClickListener listener) {
        extras.putInt("singleChoiceItemsId", singleChoiceItemsId);
        extras.putInt("checkedItem", checkedItem);
        this.itemsListener = listener;
        return this;
    }

    public EasyAppDialogFragment setSingleChoiceItemsArray(CharSequence[] singleChoiceItems, int checkedItem, ClickListener listener) {
        extras.putCharSequenceArray("singleChoiceItems", singleChoiceItems);
        extras.putInt("checkedItem", checkedItem);
        this.itemsListener = listener;
        return this;
    }

    /**
     * The click handlers read these fields at click time rather than capturing them, so replacing
     * a listener after the dialog is built still changes which callback runs.
     */
    protected ClickListener positiveListener;
    protected ClickListener negativeListener;
    protected ClickListener neutralListener;
    protected ClickListener cancelListener;
    protected ClickListener itemsListener;
    protected MultiChoiceListener multiChoiceListener;

    /**
     * super.onCancel runs first, then the cancel listener fires with which fixed at 0, but only
     * while the "cancelable" flag is true (default true).
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null && ExtrasReader.getBooleanFromBundle(getArguments(), "cancelable", true)) {
            cancelListener.onButtonClick(this, 0);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());

        // Absent keys fall back to an EmptyCharSequence, and because of the isEmpty checks below
        // each part is added only when text was stored.
        CharSequence title = ExtrasReader.getCharSequenceFromBundle(getArguments(), "title", new EmptyCharSequence());
        if (!TextUtils.isEmpty(title)) {
            dialogBuilder.setTitle(title);
        }

        CharSequence content = ExtrasReader.getCharSequenceFromBundle(getArguments(), "content", new EmptyCharSequence());
        if (!TextUtils.isEmpty(content)) {
            dialogBuilder.setMessage(content);
        }

        CharSequence positiveText = ExtrasReader.getCharSequenceFromBundle(getArguments(), "positiveText", new EmptyCharSequence());
        if (!TextUtils.isEmpty(positiveText)) {
            // Passes the builder's which value (AlertDialog.BUTTON_POSITIVE here) to the listener,
            // then dismisses with dismissAllowingStateLoss, which does not throw when the host has
            // already saved its state.
            dialogBuilder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (EasyAppDialogFragment.this.positiveListener != null) {
                        EasyAppDialogFragment.this.positiveListener.onButtonClick(EasyAppDialogFragment.this, which);
                    }
                    EasyAppDialogFragment.this.dismissAllowingStateLoss();
                }
            });
        }

        CharSequence negativeText = ExtrasReader.getCharSequenceFromBundle(getArguments(), "negativeText", new EmptyCharSequence());
        if (!TextUtils.isEmpty(negativeText)) {
            // Same pattern as the positive button, with BUTTON_NEGATIVE as which.
            dialogBuilder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (EasyAppDialogFragment.this.negativeListener != null) {
                        EasyAppDialogFragment.this.negativeListener.onButtonClick(EasyAppDialogFragment.this, which);
                    }
                    EasyAppDialogFragment.this.dismissAllowingStateLoss();
                }
            });
        }

        CharSequence neutralText = ExtrasReader.getCharSequenceFromBundle(getArguments(), "neutralText", new EmptyCharSequence());
        if (!TextUtils.isEmpty(neutralText)) {
            // Same pattern again, with BUTTON_NEUTRAL as which.
            dialogBuilder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (EasyAppDialogFragment.this.neutralListener != null) {
                        EasyAppDialogFragment.this.neutralListener.onButtonClick(EasyAppDialogFragment.this, which);
                    }
                    EasyAppDialogFragment.this.dismissAllowingStateLoss();
                }
            });
        }

        // For plain items, which is the tapped item's index, and the dialog closes after the
        // listener runs.
        CharSequence[] items = ExtrasReader.getCharSequenceArrayFromBundle(getArguments(), "items", new CharSequence[]{});
        if (items != null && items.length > 0) {
            dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (EasyAppDialogFragment.this.itemsListener != null) {
                        EasyAppDialogFragment.this.itemsListener.onButtonClick(EasyAppDialogFragment.this, which);
                    }
                    EasyAppDialogFragment.this.dismissAllowingStateLoss();
                }
            });
        }

        CharSequence[] singleChoiceItems = ExtrasReader.getCharSequenceArrayFromBundle(getArguments(), "singleChoiceItems", new CharSequence[]{});
        if (singleChoiceItems != null && singleChoiceItems.length > 0) {
            // A tap reports its index and closes the dialog at once, so the choice is never
            // confirmed through a separate button.
            dialogBuilder.setSingleChoiceItems(singleChoiceItems, ExtrasReader.getIntFromBundle(getArguments(), "checkedItem", -1), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (EasyAppDialogFragment.this.itemsListener != null) {
                        EasyAppDialogFragment.this.itemsListener.onButtonClick(EasyAppDialogFragment.this, which);
                    }
                    EasyAppDialogFragment.this.dismissAllowingStateLoss();
                }
            });
        }

        CharSequence[] multiChoiceItems = ExtrasReader.getCharSequenceArrayFromBundle(getArguments(), "multiChoiceItems", new CharSequence[]{});
        if (multiChoiceItems != null && multiChoiceItems.length > 0) {
            // Toggles report the index and its new checked state but do not dismiss; closing is
            // left to the buttons or to cancellation.
            dialogBuilder.setMultiChoiceItems(multiChoiceItems, ExtrasReader.getBooleanArrayFromBundle(getArguments(), "checkedItems", new boolean[]{}) != null ? ExtrasReader.getBooleanArrayFromBundle(getArguments(), "checkedItems", new boolean[]{}) : null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (EasyAppDialogFragment.this.multiChoiceListener != null) {
                        EasyAppDialogFragment.this.multiChoiceListener.onMultiChoice(EasyAppDialogFragment.this, which, isChecked);
                    }
                }
            });
        }

        // The dialog is cancelable when a cancel listener exists or the flag is true. For example,
        // setCancelableFlag(false) with no listener gives false, and the back key can then not
        // close it.
        this.setCancelable(cancelListener != null || ExtrasReader.getBooleanFromBundle(getArguments(), "cancelable", true));
        Dialog dialog = dialogBuilder
                .create();
        // Taps outside the dialog never cancel it, so they never reach onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * which carries the AlertDialog button constant for buttons, the item index for lists, and 0
     * for cancellation.
     */
    public interface ClickListener {

        void onButtonClick(EasyAppDialogFragment dialogFragment, int which);
    }

    /**
     * isChecked is the item's state after the toggle.
     */
    public interface MultiChoiceListener {

        void onMultiChoice(EasyAppDialogFragment dialogFragment, int which, boolean isChecked);
    }
}
