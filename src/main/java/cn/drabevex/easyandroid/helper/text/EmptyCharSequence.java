/*
 * Builds styled text piece by piece: each constructor or append call adds text, and the shared
 * setSpans step attaches the given span objects to exactly that range.
 */
package cn.drabevex.easyandroid.helper.text;

import android.text.Spanned;
import android.text.SpannableStringBuilder;

/**
 * A SpannableStringBuilder that starts empty, or from one piece of text, and whose appends chain.
 * Each piece may carry its own spans, which cover just that piece. Example:
 * new EmptyCharSequence("a").append("b", span) gives "ab" with span over "b" only.
 */
public class EmptyCharSequence extends SpannableStringBuilder {

    public EmptyCharSequence() {
        super();
    }

    /**
     * The spans cover the whole text.
     */
    public EmptyCharSequence(CharSequence text, Object... spans) {
        super(text);
        // This runs after super, so length() already counts the new text.
        setSpans(0, length(), spans);
    }

    @Override
    public EmptyCharSequence append(CharSequence text) {
        // The override only changes the return type to this class, so a chain of plain appends can
        // go on to the span-taking append.
        super.append(text);
        return this;
    }

    /**
     * The spans cover only the appended text. Appending "" adds no spans.
     */
    public EmptyCharSequence append(CharSequence text, Object... spans) {
        // The start is taken before appending: after "a", appending "bc" gives start 1, and the
        // spans cover 1 to 3.
        int start = length();
        super.append(text);
        setSpans(start, length(), spans);
        return this;
    }

    // Zero-length exclusive spans are not allowed, so an empty range gets none.
    private void setSpans(int start, int end, Object... spans) {
        // spans is null when the caller passes null explicitly instead of nothing.
        if (spans == null || end <= start) {
            return;
        }
        for (Object span : spans) {
            // The span is exclusive at both ends, so text appended later does not join an earlier
            // piece's span.
            setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
