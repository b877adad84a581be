/*
 * Holder for one RecyclerView row that caches child views by id and offers chainable setters over
 * them. Each setter finds its target through getView, which looks in a SparseArrayCompat before
 * searching the item view, applies one change only when the view exists, and returns this. Text
 * setters apply a typeface before the text, which by default is Typeface.DEFAULT. The context is
 * kept for resolving colour resources.
 */
package cn.drabevex.easyandroid.view.recyclerview.baseadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.easyandroid.helper.text.TextViewUtil;
import cn.drabevex.easyandroid.helper.view.ViewTypefaceUtil;

public class ViewHolder extends RecyclerView.ViewHolder {
    /**
     * Id-to-view cache filled lazily by getView and findViewCached; a failed lookup stores null,
     * which reads back as a miss, so a missing id is searched again on each call.
     */
    private SparseArrayCompat<View> views;
    /**
     * Used by setTextColorRes to resolve colour resources; inflate passes the adapter's activity
     * here.
     */
    private Context context;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        views = new SparseArrayCompat<>();
    }

    /**
     * Wraps a view that is already inflated, for example one created outside an adapter.
     */
    public static ViewHolder wrap(Context context, View itemView) {
        return new ViewHolder(context, itemView);
    }

    public static ViewHolder inflate(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still gives the root its layout params.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        ViewHolder holder = new ViewHolder(context, itemView);
        return holder;
    }

    public ViewHolder setTag(int viewId, Object object) {
        View viewHolder = getView(viewId);
        if (viewHolder != null) {
            viewHolder.setTag(object);
        }
        return this;
    }

    public ViewHolder setTextRes(int viewId, int resId) {
        // Goes through the typeface variant with Typeface.DEFAULT, so a typeface set in the row's
        // layout is replaced on each call.
        return setTextResWithTypeface(viewId, resId, Typeface.DEFAULT);
    }

    public ViewHolder setTextResWithTypeface(int viewId, int resId, Typeface typeface) {
        TextView viewHolder = getView(viewId);
        if (viewHolder != null) {
            // Passing a null typeface keeps whatever typeface the view already has and only
            // changes the text.
            if (typeface != null) {
                viewHolder.setTypeface(typeface);
            }
            viewHolder.setText(resId);
        }
        return this;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        // Like setTextRes, this resets the typeface to DEFAULT; use setTextWithTypeface with null
        // to keep a custom one.
        return setTextWithTypeface(viewId, text, Typeface.DEFAULT);
    }

    public ViewHolder setTextWithTypeface(int viewId, CharSequence text, Typeface typeface) {
        TextView viewHolder = getView(viewId);
        if (viewHolder != null) {
            if (typeface != null) {
                viewHolder.setTypeface(typeface);
            }
            viewHolder.setText(text);
        }
        return this;
    }

    public ViewHolder setTextColor(int viewId, int textColor) {
        TextView viewHolder = getView(viewId);
        if (viewHolder != null) {
            viewHolder.setTextColor(textColor);
        }
        return this;
    }

    public ViewHolder setTextColorRes(int viewId, int textColorRes) {
        TextView viewHolder = getView(viewId);
        if (viewHolder != null) {
            // The resource id is resolved to a colour int through ContextCompat, so it must name a
            // colour resource.
            viewHolder.setTextColor(ContextCompat.getColor(context, textColorRes));
        }
        return this;
    }

    public ViewHolder setTextSize(int viewId, int textSize) {
        return setTextSizeWithTypeface(viewId, textSize, Typeface.DEFAULT);
    }

    public ViewHolder setTextSizeWithTypeface(int viewId, int textSize, Typeface typeface) {
        TextView viewHolder = getView(viewId);
        if (viewHolder != null) {
            if (typeface != null) {
                viewHolder.setTypeface(typeface);
            }
            // The size unit is whatever TextViewUtil.setTextSize applies to the plain int.
            TextViewUtil.setTextSize(viewHolder, textSize);
        }
        return this;
    }

    public ViewHolder setTextFormatted(int viewId, CharSequence text) {
        return setTextFormattedWithTypeface(viewId, text, Typeface.DEFAULT);
    }

    public ViewHolder setTextFormattedWithTypeface(int viewId, CharSequence text, Typeface typeface) {
        TextView viewHolder = getView(viewId);
        if (viewHolder != null) {
            if (typeface != null) {
                viewHolder.setTypeface(typeface);
            }
            // Formatting is done by TextViewUtil.setFormattedText; this method only finds the view
            // and applies the typeface first.
            TextViewUtil.setFormattedText(viewHolder, text);
        }
        return this;
    }

    /**
     * Ids that resolve to no view are skipped, so one list of ids can be shared by row layouts
     * that lack some of them.
     */
    public ViewHolder setTypefaceForIds(Typeface typeface, int... viewsIds) {
        for (int id : viewsIds) {
            TextView t = getView(id);
            if (t != null) {
                ViewTypefaceUtil.setTypeface(typeface, t);
            }
        }

        return this;
    }

    public ViewHolder setTypefaceForViews(Typeface typeface, TextView... textViews) {
        for (TextView v : textViews) {
            ViewTypefaceUtil.setTypeface(typeface, v);
        }
        return this;
    }

    public ViewHolder setVisibility(int viewId, int visibility) {
        View viewHolder = getView(viewId);
        if (viewHolder != null) {
            viewHolder.setVisibility(visibility);
        }
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        View viewHolder = getView(viewId);
        if (viewHolder != null) {
            // false maps to GONE, not INVISIBLE, so the hidden view also gives up its space in the
            // row.
            viewHolder.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public ViewHolder appendText(int viewId, CharSequence text) {
        TextView viewHolder = getView(viewId);
        if (viewHolder != null) {
            // Adds to the existing text instead of replacing it; since holders are reused, text
            // from an earlier bind stays unless it is reset first.
            viewHolder.append(text);
        }
        return this;
    }

    public ViewHolder setRichText(int viewId, CharSequence text) {
        TextView viewHolder = getView(viewId);
        if (viewHolder != null) {
            TextViewUtil.setRichText(viewHolder, text);
        }
        return this;
    }

    /**
     * Same lookup and caching as getView. The generic cast is unchecked, so asking for the wrong
     * view type fails with ClassCastException where the result is assigned.
     */
    public <T extends View> T findViewCached(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public View getItemView() {
        return itemView;
    }

    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder linkify(int viewId) {
        TextView view = getView(viewId);
        if (view != null) {
            // Linkify.ALL marks web addresses, email addresses and phone numbers in the current
            // text as links, so call it after setting the text.
            Linkify.addLinks(view, Linkify.ALL);
        }
        return this;
    }

    @SuppressLint("NewApi")
    public ViewHolder setAlpha(int viewId, float value) {
        View view = getView(viewId);
        if (view != null) {
            view.setAlpha(value);
        }
        return this;
    }

    public ViewHolder setBackground(int viewId, Drawable drawable) {
        View view = getView(viewId);
        if (view != null) {
            view.setBackground(drawable);
        }
        return this;
    }

    public ViewHolder setBackgroundColor(int viewId, int color) {
        View view = getView(viewId);
        if (view != null) {
            view.setBackgroundColor(color);
        }
        return this;
    }

    public ViewHolder setBackgroundResource(int viewId, int backgroundRes) {
        View view = getView(viewId);
        if (view != null) {
            view.setBackgroundResource(backgroundRes);
        }
        return this;
    }

    public ViewHolder setChecked(int viewId, boolean checked) {
        // The cast happens before the null check, so the id must name a view that implements
        // Checkable, such as a CheckBox or Switch.
        Checkable view = (Checkable) getView(viewId);
        if (view != null) {
            view.setChecked(checked);
        }
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        if (view != null) {
            view.setImageBitmap(bitmap);
        }
        return this;
    }

    public ViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        if (view != null) {
            view.setImageDrawable(drawable);
        }
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        if (view != null) {
            view.setImageResource(resId);
        }
        return this;
    }

    public ViewHolder setMax(int viewId, int max) {
        ProgressBar view = getView(viewId);
        if (view != null) {
            view.setMax(max);
        }
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    public ViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnLongClickListener(listener);
        }
        return this;
    }

    public ViewHolder setOnTouchListener(int viewId, View.OnTouchListener listener) {
        View view = getView(viewId);
        if (view != null) {
            view.setOnTouchListener(listener);
        }
        return this;
    }

    public ViewHolder setProgress(int viewId, int progress) {
        ProgressBar view = getView(viewId);
        if (view != null) {
            view.setProgress(progress);
        }
        return this;
    }

    public ViewHolder setProgressWithMax(int viewId, int progress, int max) {
        ProgressBar view = getView(viewId);
        if (view != null) {
            // Max is set before progress because ProgressBar clamps progress to the current max:
            // with old max 100, progress 150 and new max 200, the reverse order would leave 100.
            view.setMax(max);
            view.setProgress(progress);
        }
        return this;
    }

    public ViewHolder setRating(int viewId, float rating) {
        RatingBar view = getView(viewId);
        if (view != null) {
            view.setRating(rating);
        }
        return this;
    }

    public ViewHolder setRatingWithMax(int viewId, float rating, int max) {
        RatingBar view = getView(viewId);
        if (view != null) {
            // Same order as setProgressWithMax, so the rating is applied against the new maximum
            // rather than the old one.
            view.setMax(max);
            view.setRating(rating);
        }
        return this;
    }

    public ViewHolder setSelected(int viewId, boolean selected) {
        View view = getView(viewId);
        if (view != null) {
            view.setSelected(selected);
        }
        return this;
    }

    public ViewHolder setTagWithKey(int viewId, int key, Object tag) {
        View view = getView(viewId);
        if (view != null) {
            // Android requires the key to be an application resource id and throws
            // IllegalArgumentException otherwise.
            view.setTag(key, tag);
        }
        return this;
    }
}
