/*
 * Builds the two spans for one bullet line, an indent that grows with nesting level and a bullet
 * whose gap shrinks by inherited margins.
 */
package consent.spans;

import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import androidx.annotation.NonNull;

public final class BulletListSpanProvider extends ListSpanProvider {

    @NonNull
    @Override
    public final Object[] createSpans(int level) {
        // For example, at level 3 with a leading margin of 20 and an indentWidth of 20, the gap is
        // 10-20-20=-30 and the indent is 40.
        int panData = 10;
        if (level > 1) {
            int leadingMargin = leadingMarginSpan.getLeadingMargin(true);
            panData -= leadingMargin;
            if (level > 2) {
                panData -= indentWidth * (level - 2);
            }
        }
        return new Object[]{new LeadingMarginSpan.Standard(indentWidth * (level - 1)), new BulletSpan(panData)};
    }
}
