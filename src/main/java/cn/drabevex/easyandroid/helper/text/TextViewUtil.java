/*
 * Sets text on a TextView. Plain strings are treated as HTML with their newlines kept, styled text
 * is set unchanged, and links can be made clickable. Both setFormattedText and setRichText reach
 * formatText and HtmlUtils for unstyled input.
 */
package cn.drabevex.easyandroid.helper.text;

import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text setters for TextView. Formatted text is HTML that keeps plain line breaks.
 */
public class TextViewUtil {

    /**
     * Renders HTML tags, and turns each '\n' into a line break, which HTML alone would collapse.
     * Example: "a\n<b>b</b>" gives "a", a new line, then a bold "b".
     */
    public static CharSequence formatText(Context context, String text) {
        // text must not be null; setFormattedText turns null into "" before calling this.
        return HtmlUtils.fromHtml(text.replace("\n", "<br>"));
    }

    /**
     * The size is in sp.
     */
    public static void setTextSize(TextView textView, int textSize) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Text that already carries spans is set as it is. Other text goes through formatText, and
     * null shows nothing.
     */
    public static void setFormattedText(TextView textView, CharSequence text) {
        // Spanned text, such as an EmptyCharSequence, skips HTML parsing so its spans are kept; a
        // plain String containing '<' is read as markup.
        if (text instanceof Spanned) {
            textView.setText(text);
        } else {
            textView.setText(formatText(textView.getContext(), text == null ? "" : text.toString()));
        }
    }

    /**
     * Same as setFormattedText, and links in the text (such as &lt;a href&gt;) become clickable.
     */
    public static void setRichText(TextView textView, CharSequence text) {
        setFormattedText(textView, text);
        // This is set after the text; LinkMovementMethod routes touches to the link spans, so
        // tapping a link opens it.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
