/*
 * Holds styling for four parts of an ad view, the ad tag, headline, body and button, each with a
 * background, text size, typeface and text color, plus a media background. Values are written only
 * through the nested Builder and read through getters. Unset fields keep Java defaults: null for
 * drawables and typefaces, and 0 for sizes and colors.
 */
package cn.drabevex.adplus.style;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

public class AdStyle {
    /**
     * ColorDrawable fields hold whatever reference the builder was given; there is no copying or
     * null check, so an unset background stays null.
     */
    private ColorDrawable adTagBackground;
    /**
     * Text sizes are plain floats with no unit conversion or range check here, and an unset size
     * reads as 0.
     */
    private float adTagTextSize;
    private Typeface adTagTypeface;
    /**
     * Colors are ARGB ints, so an unset color reads as 0, which as ARGB is fully transparent
     * black.
     */
    private int adTagTextColor;

    private ColorDrawable mediaBackground;

    private ColorDrawable headlineBackground;
    private float headlineTextSize;
    private Typeface headlineTypeface;
    private int headlineTextColor;

    private ColorDrawable bodyBackground;
    private float bodyTextSize;
    private Typeface bodyTypeface;
    private int bodyTextColor;

    private ColorDrawable buttonBackground;
    private float buttonTextSize;
    private Typeface buttonTypeface;
    private int buttonTextColor;

    /**
     * Getters return stored references directly, so a drawable or typeface passed to the builder
     * is the same object callers get back here.
     */
    public ColorDrawable getButtonBackground() {
        return buttonBackground;
    }

    public float getButtonTextSize() {
        return buttonTextSize;
    }

    public Typeface getButtonTypeface() {
        return buttonTypeface;
    }

    public int getButtonTextColor() {
        return buttonTextColor;
    }

    public ColorDrawable getAdTagBackground() {
        return adTagBackground;
    }

    public float getAdTagTextSize() {
        return adTagTextSize;
    }

    public Typeface getAdTagTypeface() {
        return adTagTypeface;
    }

    public int getAdTagTextColor() {
        return adTagTextColor;
    }

    public ColorDrawable getHeadlineBackground() {
        return headlineBackground;
    }

    public float getHeadlineTextSize() {
        return headlineTextSize;
    }

    public Typeface getHeadlineTypeface() {
        return headlineTypeface;
    }

    public int getHeadlineTextColor() {
        return headlineTextColor;
    }

    public ColorDrawable getMediaBackground() {
        return mediaBackground;
    }

    public ColorDrawable getBodyBackground() {
        return bodyBackground;
    }

    public float getBodyTextSize() {
        return bodyTextSize;
    }

    public Typeface getBodyTypeface() {
        return bodyTypeface;
    }

    public int getBodyTextColor() {
        return bodyTextColor;
    }

    /**
     * Writes straight into the single AdStyle created with the builder. build returns that same
     * instance rather than a copy, so setter calls made after build still change the returned
     * style, and calling build twice yields one object.
     */
    public static class Builder {

        /**
         * Created once per builder; every setter mutates this instance in place.
         */
        private AdStyle style = new AdStyle();

        /**
         * Performs no validation, so a style built with no setters has every field at its default.
         */
        public AdStyle build() {
            return style;
        }

        /**
         * Despite the parameter name mainBackground, this sets only the headline background and no
         * other part.
         */
        public Builder setHeadlineBackground(ColorDrawable mainBackground) {
            style.headlineBackground = mainBackground;
            return this;
        }

        public Builder setHeadlineTextSize(float headlineTextSize) {
            style.headlineTextSize = headlineTextSize;
            return this;
        }

        public Builder setHeadlineTypeface(Typeface headlineTypeface) {
            style.headlineTypeface = headlineTypeface;
            return this;
        }

        /**
         * Expects an ARGB int, for example 0xFF000000 for opaque black; a plain 0x000000 would be
         * fully transparent.
         */
        public Builder setHeadlineTextColor(int headlineTextColor) {
            style.headlineTextColor = headlineTextColor;
            return this;
        }

        public Builder setMediaBackground(ColorDrawable mediaBackground) {
            style.mediaBackground = mediaBackground;
            return this;
        }

        public Builder setBodyBackground(ColorDrawable bodyBackground) {
            style.bodyBackground = bodyBackground;
            return this;
        }

        public Builder setBodyTextSize(float bodyTextSize) {
            style.bodyTextSize = bodyTextSize;
            return this;
        }

        public Builder setBodyTypeface(Typeface bodyTypeface) {
            style.bodyTypeface = bodyTypeface;
            return this;
        }

        public Builder setBodyTextColor(int bodyTextColor) {
            style.bodyTextColor = bodyTextColor;
            return this;
        }

        public Builder setButtonBackground(ColorDrawable buttonBackground) {
            style.buttonBackground = buttonBackground;
            return this;
        }

        public Builder setButtonTextSize(float buttonTextSize) {
            style.buttonTextSize = buttonTextSize;
            return this;
        }

        public Builder setButtonTypeface(Typeface buttonTypeface) {
            style.buttonTypeface = buttonTypeface;
            return this;
        }

        public Builder setButtonTextColor(int buttonTextColor) {
            style.buttonTextColor = buttonTextColor;
            return this;
        }

        /**
         * Setters return this, so calls chain in any order, and a repeated setter keeps the last
         * value given.
         */
        public Builder setAdTagBackground(ColorDrawable adTagBackground) {
            style.adTagBackground = adTagBackground;
            return this;
        }

        public Builder setAdTagTextSize(float adTagTextSize) {
            style.adTagTextSize = adTagTextSize;
            return this;
        }

        public Builder setAdTagTypeface(Typeface adTagTypeface) {
            style.adTagTypeface = adTagTypeface;
            return this;
        }

        public Builder setAdTagTextColor(int adTagTextColor) {
            style.adTagTextColor = adTagTextColor;
            return this;
        }
    }
}
