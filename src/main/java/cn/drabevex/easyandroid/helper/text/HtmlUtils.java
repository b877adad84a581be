/*
 * Thin wrapper over HtmlCompat, used by TextViewUtil for formatted text.
 */
package cn.drabevex.easyandroid.helper.text;

import android.text.Spanned;

import androidx.core.text.HtmlCompat;

/**
 * Renders HTML markup, such as &lt;font color&gt; or &lt;b&gt;, into styled text.
 */
public class HtmlUtils {
    public static Spanned fromHtml(String html) {
        // Legacy mode separates block elements such as <p> with blank lines.
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
