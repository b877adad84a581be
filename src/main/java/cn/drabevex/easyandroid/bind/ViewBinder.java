/*
 * Helpers that find a view and apply one setter to it, so screen code can update many views
 * without its own lookups and null checks. Every Activity overload resolves the view itself with
 * findView and then calls the View overload with View.NO_ID, which makes findView return that view
 * unchanged; the View overload does the type check and the call. Setters that need a type
 * (TextView, ImageView, EditText, Checkable) silently skip other views, while the rest act on any
 * non-null View. Aliases such as find, setOnClick, bindClick and setTextOrRes only forward, so
 * they behave exactly like their targets.
 */
package cn.drabevex.easyandroid.bind;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

/**
 * Finds views by id and sets their common properties in one call. The parent is an Activity or a
 * View; an id of -1 (View.NO_ID) means the parent view itself. A view that isn't found is left alone.
 */
public class ViewBinder {

    /**
     * Returns the activity's content frame, the parent of the layout set by setContentView, for
     * use as the View parent of the other helpers.
     */
    public static View bind(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        // The cast is unchecked: asking for the wrong type compiles but throws ClassCastException
        // at the caller's assignment, not here.
        return activity == null ? null : (T) activity.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        if (parent == null) {
            return null;
        }
        // NO_ID lets the Activity overloads pass in a view they already found; a real id searches
        // the parent and its descendants and may return null.
        return (T) (id == View.NO_ID ? parent : parent.findViewById(id));
    }

    public static <T extends View> T find(Activity activity, int id) {
        return findView(activity, id);
    }

    public static <T extends View> T find(View parent, int id) {
        return findView(parent, id);
    }

    public static void setText(Activity activity, int id, CharSequence text) {
        // findView may return null here; the View overload then stops at findView's null check, so
        // a missing id is ignored.
        setText(findView(activity, id), View.NO_ID, text);
    }

    public static void setText(View parent, int id, CharSequence text) {
        View view = findView(parent, id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public static void setTextRes(Activity activity, int id, int resId) {
        setTextRes(findView(activity, id), View.NO_ID, resId);
    }

    public static void setTextRes(View parent, int id, int resId) {
        View view = findView(parent, id);
        if (view instanceof TextView) {
            ((TextView) view).setText(resId);
        }
    }

    /**
     * This overload takes text, not a resource id; the int overload above is the one that resolves
     * a string resource.
     */
    public static void setTextRes(View parent, int id, CharSequence text) {
        setText(parent, id, text);
    }

    public static void setTextResource(View parent, int id, int resId) {
        setTextRes(parent, id, resId);
    }

    public static void setTextOrRes(View parent, int id, CharSequence text) {
        setText(parent, id, text);
    }

    public static void setTextOrRes(View parent, int id, int resId) {
        setTextRes(parent, id, resId);
    }

    public static void setInputText(View parent, int id, CharSequence text) {
        View view = findView(parent, id);
        // The selection index is read back from getText() after setText, not taken from text,
        // because the EditText's filters, such as a max length, may shorten the text, and an index
        // past the end would throw.
        if (view instanceof EditText) {
            ((EditText) view).setText(text);
            ((EditText) view).setSelection(((EditText) view).getText().length());
        }
    }

    public static void setTextColor(Activity activity, int id, int color) {
        setTextColor(findView(activity, id), View.NO_ID, color);
    }

    public static void setTextColor(View parent, int id, int color) {
        View view = findView(parent, id);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    /**
     * Resolves the color with the found view's context and passes the view on with NO_ID, so the
     * TextView check happens in setTextColor; other view types stay unchanged.
     */
    public static void setTextColorRes(View parent, int id, int colorRes) {
        View view = findView(parent, id);
        if (view != null) {
            setTextColor(view, View.NO_ID, ContextCompat.getColor(view.getContext(), colorRes));
        }
    }

    /**
     * Acts on the view found by id, not on its children, and the last argument is a color resource
     * id, not a color value.
     */
    public static void setChildTextColor(View parent, int id, int colorRes) {
        setTextColorRes(parent, id, colorRes);
    }

    /**
     * Takes the TextView directly with no lookup; color is a color value, not a resource id.
     */
    public static void setTextAndColor(TextView view, int color, CharSequence text) {
        if (view != null) {
            view.setTextColor(color);
            view.setText(text);
        }
    }

    /**
     * unit is one of the TypedValue COMPLEX_UNIT_ constants, e.g. COMPLEX_UNIT_SP with 14 gives
     * 14sp.
     */
    public static void setTextSize(View parent, int id, int unit, float size) {
        View view = findView(parent, id);
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(unit, size);
        }
    }

    public static void setTextAppearance(View parent, int id, int style) {
        View view = findView(parent, id);
        if (view instanceof TextView) {
            TextViewCompat.setTextAppearance((TextView) view, style);
        }
    }

    /** "bold", "italic" or "bold|italic"; anything else is normal. */
    public static void setTextStyle(View parent, int id, CharSequence textStyle) {
        View view = findView(parent, id);
        if (view instanceof TextView) {
            // A null style becomes empty text, which matches neither word and gives NORMAL.
            String style = textStyle == null ? "" : textStyle.toString();
            // contains is a substring test, so any text that holds both words, in either order
            // such as "italic|bold", gives BOLD_ITALIC.
            boolean bold = style.contains("bold");
            boolean italic = style.contains("italic");
            ((TextView) view).setTypeface(null, bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : italic ? Typeface.ITALIC : Typeface.NORMAL);
        }
    }

    public static void setGravity(Activity activity, int id, int gravity) {
        setGravity(findView(activity, id), View.NO_ID, gravity);
    }

    public static void setGravity(View parent, int id, int gravity) {
        View view = findView(parent, id);
        // Only these three types have setGravity; a FrameLayout or any other view is left
        // unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setGravity(gravity);
        } else if (view instanceof LinearLayout) {
            ((LinearLayout) view).setGravity(gravity);
        } else if (view instanceof RelativeLayout) {
            ((RelativeLayout) view).setGravity(gravity);
        }
    }

    public static void setPadding(View parent, int id, int left, int top, int right, int bottom) {
        View view = findView(parent, id);
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
    }

    public static void setVisible(Activity activity, int id, boolean visible) {
        // false means GONE, not INVISIBLE, so the view also gives up its layout space; use
        // setVisibility when INVISIBLE is needed.
        setVisibility(activity, id, visible ? View.VISIBLE : View.GONE);
    }

    public static void setVisible(View parent, int id, boolean visible) {
        setVisibility(parent, id, visible ? View.VISIBLE : View.GONE);
    }

    public static void setVisibility(Activity activity, int id, int visibility) {
        setVisibility(findView(activity, id), View.NO_ID, visibility);
    }

    public static void setVisibility(View parent, int id, int visibility) {
        View view = findView(parent, id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setChildVisibility(View parent, int id, int visibility) {
        setVisibility(parent, id, visibility);
    }

    public static void setOnClickListener(Activity activity, int id, View.OnClickListener listener) {
        setOnClickListener(findView(activity, id), View.NO_ID, listener);
    }

    public static void setOnClickListener(View parent, int id, View.OnClickListener listener) {
        View view = findView(parent, id);
        if (view != null) {
            // View.setOnClickListener also makes the view clickable, even when listener is null; a
            // null listener only removes the handler.
            view.setOnClickListener(listener);
        }
    }

    public static void setOnClick(Activity activity, int id, View.OnClickListener listener) {
        setOnClickListener(activity, id, listener);
    }

    public static void setOnClick(View parent, int id, View.OnClickListener listener) {
        setOnClickListener(parent, id, listener);
    }

    public static void bindClick(Activity activity, int id, View.OnClickListener listener) {
        setOnClickListener(activity, id, listener);
    }

    public static void bindClick(View parent, int id, View.OnClickListener listener) {
        setOnClickListener(parent, id, listener);
    }

    public static void setBackground(Activity activity, int id, Drawable drawable) {
        setBackground(findView(activity, id), View.NO_ID, drawable);
    }

    public static void setBackground(View parent, int id, Drawable drawable) {
        View view = findView(parent, id);
        if (view != null) {
            // A null drawable removes the background.
            view.setBackground(drawable);
        }
    }

    public static void setBackgroundColor(Activity activity, int id, int color) {
        setBackgroundColor(findView(activity, id), View.NO_ID, color);
    }

    public static void setBackgroundColor(View parent, int id, int color) {
        View view = findView(parent, id);
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public static void setBackgroundResource(View parent, int id, int resId) {
        View view = findView(parent, id);
        if (view != null) {
            // A resId of 0 removes the background.
            view.setBackgroundResource(resId);
        }
    }

    public static void setImageResource(Activity activity, int id, int resId) {
        setImageResource(findView(activity, id), View.NO_ID, resId);
    }

    public static void setImageResource(View parent, int id, int resId) {
        View view = findView(parent, id);
        // A resId of 0 clears the image.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
    }

    public static void setImageDrawable(View parent, int id, Drawable drawable) {
        View view = findView(parent, id);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        }
    }

    public static void setChecked(Activity activity, int id, boolean checked) {
        setChecked(findView(activity, id), View.NO_ID, checked);
    }

    public static void setChecked(View parent, int id, boolean checked) {
        View view = findView(parent, id);
        // Any Checkable works, e.g. CheckBox, RadioButton or CheckedTextView; other views are
        // skipped.
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        }
    }

    public static void setSelected(Activity activity, int id, boolean selected) {
        setSelected(findView(activity, id), View.NO_ID, selected);
    }

    public static void setSelected(View parent, int id, boolean selected) {
        View view = findView(parent, id);
        if (view != null) {
            // Selected state drives selectors keyed on state_selected and is separate from checked
            // and enabled.
            view.setSelected(selected);
        }
    }

    public static void setEnabled(Activity activity, int id, boolean enabled) {
        setEnabled(findView(activity, id), View.NO_ID, enabled);
    }

    public static void setEnabled(View parent, int id, boolean enabled) {
        View view = findView(parent, id);
        if (view != null) {
            // Disables only this view; View.setEnabled does not touch children, so a disabled
            // container can still have clickable children.
            view.setEnabled(enabled);
        }
    }
}
