package consent.spans;

import android.text.style.LeadingMarginSpan;

/** Base of the span providers that indent list items by level. */
public abstract class ListSpanProvider {
    protected final int indentWidth = 2;
    protected final LeadingMarginSpan leadingMarginSpan = new LeadingMarginSpan.Standard(4);

    public abstract Object[] createSpans(int level);
}
