/*
 * A full-cover overlay that shows a single loading state over a screen: a spinner with an optional
 * caption, a message, a button, an image or a caller-supplied view. Every show method first makes
 * the overlay visible, then hides every child of the inflated panel except the one it is about to
 * fill, so the last call wins. Tapping the button, image or message hides the whole overlay before
 * the caller's listener runs. Each show method returns this so calls can be chained, and hide
 * simply removes the overlay from layout.
 */
package cn.drabevex.easyandroid.view.loadinglayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.util.res.ColorHexUtils;

public class LoadingLayout extends RelativeLayout {
    /**
     * Inflated panel that holds every state's child views; it stays null when the view is built
     * inside the layout editor, because init returns early there.
     */
    private LinearLayout container;

    public LoadingLayout(Context context) {
        super(context);
        init(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the overlay also stops taking up space and no longer
     * catches touches over the content below it.
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Every constructor calls this, so the panel is inflated and the background is set once per
     * instance, before any show method can run.
     */
    public void init(Context context) {
        if (isInEditMode()) {
            return;
        }
        // Inflating with attachToRoot false lets the next lines add the panel with their own
        // wrap-content params centred in this RelativeLayout.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.loading_layout, this, false);
        if (container != null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.addView(container, layoutParams);
        }
        // A non-empty string stored under the "activity_background" preference overrides the theme
        // colour; otherwise the resource colour is turned into a hex string so both branches can
        // go through Color.parseColor.
        String defaultBackground = ColorHexUtils.toHex(ContextCompat.getColor(getContext(), R.color.easy_activity_background));
        this.setBackgroundColor(Color.parseColor(!TextUtils.isEmpty(PreferenceUtils.getString(getContext(), "activity_background", "")) ? PreferenceUtils.getString(getContext(), "activity_background", "") : defaultBackground));
    }

    /**
     * Shows only the button with the given label; the listener may be null, in which case a tap
     * just dismisses the overlay.
     */
    public LoadingLayout showButton(CharSequence text, View.OnClickListener listener) {
        this.setVisibility(VISIBLE);
        ViewBinder.setVisibility(container, R.id.loading_linearlayout, VISIBLE);
        ViewBinder.setVisible(container, R.id.loading_progressbar, false);
        ViewBinder.setVisible(container, R.id.loading_text, false);
        ViewBinder.setVisible(container, R.id.loading_button, true);
        ViewBinder.setVisible(container, R.id.loading_image, false);
        ViewBinder.setVisible(container, R.id.loading_custom_view, false);
        ViewBinder.setText(container, R.id.loading_button, text);
        // The wrapper hides the overlay first, so a listener that starts a reload and calls
        // showProgress again ends with the overlay visible.
        ViewBinder.setOnClickListener(container, R.id.loading_button, new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingLayout.this.setVisibility(GONE);
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    /**
     * Swaps the caller's view into the custom slot; passing null leaves the slot empty but still
     * shows the overlay.
     */
    public LoadingLayout showCustomView(View view) {
        this.setVisibility(VISIBLE);
        ViewBinder.setVisibility(container, R.id.loading_linearlayout, VISIBLE);
        ViewBinder.setVisible(container, R.id.loading_progressbar, false);
        ViewBinder.setVisible(container, R.id.loading_text, false);
        ViewBinder.setVisible(container, R.id.loading_button, false);
        ViewBinder.setVisible(container, R.id.loading_image, false);
        ViewBinder.setVisible(container, R.id.loading_custom_view, true);
        final LinearLayout customViewContainer = ViewBinder.findView(container, R.id.loading_custom_view);
        // Clearing first keeps only the most recent custom view, so repeated calls do not stack
        // views inside the slot.
        customViewContainer.removeAllViews();
        if (view != null) {
            RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            linearLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            customViewContainer.addView(view, linearLayoutParams);
        }
        return this;
    }

    /**
     * Resolves the drawable through ContextCompat against this view's context, then behaves
     * exactly like showImage.
     */
    public LoadingLayout showImageResource(int imageResource, View.OnClickListener listener) {
        return showImage(ContextCompat.getDrawable(getContext(), imageResource), listener);
    }

    public LoadingLayout showImage(Drawable image, View.OnClickListener listener) {
        this.setVisibility(VISIBLE);
        ViewBinder.setVisibility(container, R.id.loading_linearlayout, VISIBLE);
        ViewBinder.setVisible(container, R.id.loading_progressbar, false);
        ViewBinder.setVisible(container, R.id.loading_text, false);
        ViewBinder.setVisible(container, R.id.loading_button, false);
        ViewBinder.setVisible(container, R.id.loading_image, true);
        ViewBinder.setVisible(container, R.id.loading_custom_view, false);
        ViewBinder.setImageDrawable(container, R.id.loading_image, image);
        // Same dismiss-then-delegate wrapper as the button, so a tap on the image closes the
        // overlay even with a null listener.
        ViewBinder.setOnClickListener(container, R.id.loading_image, new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingLayout.this.setVisibility(GONE);
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    /**
     * The caption starts hidden and is only shown when text is non-empty, so showProgress(null) or
     * showProgress("") shows the spinner alone.
     */
    public LoadingLayout showProgress(CharSequence text) {
        this.setVisibility(VISIBLE);
        ViewBinder.setVisibility(container, R.id.loading_linearlayout, VISIBLE);
        ViewBinder.setVisible(container, R.id.loading_progressbar, true);
        ViewBinder.setVisible(container, R.id.loading_text, false);
        ViewBinder.setVisible(container, R.id.loading_button, false);
        ViewBinder.setVisible(container, R.id.loading_image, false);
        ViewBinder.setVisible(container, R.id.loading_custom_view, false);
        if (!TextUtils.isEmpty(text)) {
            ViewBinder.setVisible(container, R.id.loading_text, true);
            ViewBinder.setText(container, R.id.loading_text, text);
        }
        return this;
    }

    public TextView getLoadingButtonView() {
        return (TextView) ViewBinder.findView(container, R.id.loading_button);
    }

    public ImageView getLoadingImageView() {
        return (ImageView) ViewBinder.findView(container, R.id.loading_image);
    }

    public LinearLayout getLoadingLinearLayout() {
        return (LinearLayout) ViewBinder.findView(container, R.id.loading_linearlayout);
    }

    public ProgressBar getLoadingProgressbar() {
        return (ProgressBar) ViewBinder.findView(container, R.id.loading_progressbar);
    }

    public TextView getLoadingTextView() {
        return (TextView) ViewBinder.findView(container, R.id.loading_text);
    }

    /**
     * Plain message with no icon and no listener; a tap still hides the overlay.
     */
    public LoadingLayout showText(CharSequence text) {
        return showTextWithOptions(text, null, null);
    }

    /**
     * Shared path for all message states; the message view gets the dismiss wrapper, and the
     * optional drawable is placed above the text.
     */
    public LoadingLayout showTextWithOptions(CharSequence text, Drawable drawable, final View.OnClickListener listener) {
        this.setVisibility(VISIBLE);
        ViewBinder.setVisibility(container, R.id.loading_linearlayout, VISIBLE);
        ViewBinder.setVisible(container, R.id.loading_progressbar, false);
        ViewBinder.setVisible(container, R.id.loading_text, true);
        ViewBinder.setVisible(container, R.id.loading_button, false);
        ViewBinder.setVisible(container, R.id.loading_image, false);
        ViewBinder.setVisible(container, R.id.loading_custom_view, false);
        ViewBinder.setText(container, R.id.loading_text, text);
        ViewBinder.setOnClickListener(container, R.id.loading_text, new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingLayout.this.setVisibility(GONE);
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // With a null drawable nothing is cleared, so an icon set by an earlier call stays on the
        // message view; setCompoundDrawables also uses the drawable's existing bounds, so the
        // caller must set them first.
        if (drawable != null) {
            TextView loadingTextView = ViewBinder.findView(container, R.id.loading_text);
            loadingTextView.setCompoundDrawables(null, drawable, null, null);
        }
        return this;
    }

    /**
     * Used by the adapter's load handling to show "no result" or error text whose tap runs the
     * caller's retry listener.
     */
    public LoadingLayout showTextWithListener(CharSequence text, OnClickListener listener) {
        return showTextWithOptions(text, null, listener);
    }
}
