/*
 * Fills a template layout with a native ad's headline, body and call-to-action, and styles the
 * parts the template holds. All state lives in the inflated child that setTemplateLayout replaces.
 * Call setTemplateLayout first, then setStyles and setNativeAd: both touch only views in the
 * current template, and styles are not applied again when the template changes.
 */
package cn.drabevex.adplus.style;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

import cn.drabevex.android.R;

/**
 * Shows a native ad in a template layout. The template may hold ad_tag, ad_media, ad_title,
 * ad_body and ad_call_to_action; each part found gets its AdStyle values (only those that are set)
 * and the ad's text.
 */
public class NativeAdView extends FrameLayout {
    private AdStyle styles;

    public NativeAdView(Context context) {
        super(context);
    }

    /**
     * Replaces the content with a new inflation of the layout.
     */
    public void setTemplateLayout(int layoutId) {
        removeAllViews();
        // Inflated without attaching, so the layout keeps its own layout parameters, then added as
        // the only child.
        addView(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
    }

    public void setStyles(AdStyle styles) {
        this.styles = styles;
        applyStyles();
    }

    public void setNativeAd(NativeAd nativeAd) {
        setText(R.id.ad_title, nativeAd.getHeadline());
        setText(R.id.ad_body, nativeAd.getBody());
        setText(R.id.ad_call_to_action, nativeAd.getCallToAction());
    }

    private void setText(int id, String text) {
        View view = findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            // A null text makes the view INVISIBLE, so it keeps its space in the layout. A missing
            // id or a view that is not a TextView is ignored.
            view.setVisibility(text == null ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void applyStyles() {
        if (styles == null) {
            return;
        }
        // ad_media may be any kind of view; it only ever gets a background.
        View media = findViewById(R.id.ad_media);
        if (media != null && styles.getMediaBackground() != null) {
            media.setBackground(styles.getMediaBackground());
        }
        styleText(R.id.ad_tag, styles.getAdTagBackground(), styles.getAdTagTextSize(), styles.getAdTagTypeface(), styles.getAdTagTextColor());
        styleText(R.id.ad_title, styles.getHeadlineBackground(), styles.getHeadlineTextSize(), styles.getHeadlineTypeface(), styles.getHeadlineTextColor());
        styleText(R.id.ad_body, styles.getBodyBackground(), styles.getBodyTextSize(), styles.getBodyTypeface(), styles.getBodyTextColor());
        styleText(R.id.ad_call_to_action, styles.getButtonBackground(), styles.getButtonTextSize(), styles.getButtonTypeface(), styles.getButtonTextColor());
    }

    private void styleText(int id, ColorDrawable background, float textSize, Typeface typeface, int textColor) {
        View view = findViewById(id);
        if (!(view instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) view;
        if (background != null) {
            textView.setBackground(background);
        }
        // Zero, a negative size, null and colour 0 all mean "not set". As a result colour 0, fully
        // transparent, can never be applied. setTextSize(float) takes sp.
        if (textSize > 0) {
            textView.setTextSize(textSize);
        }
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
        if (textColor != 0) {
            textView.setTextColor(textColor);
        }
    }
}
