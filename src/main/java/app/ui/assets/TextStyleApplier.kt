/*
 * Applies a FontStyle's typeface and size to each non-null TextView. A null style or null field
 * leaves that property untouched, and sizes are set in sp.
 */
package app.ui.assets

import android.widget.TextView
import app.ui.style.FontStyle

object TextStyleApplier {

    fun applyTextStyle(style: FontStyle?, vararg views: TextView?) {
        (style?.typeface)?.let { tf ->
            for (v in views) v?.typeface = tf
        }

        (style?.textSize)?.let { size ->
            val sizeF = size.toFloat()
            for (v in views) v?.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, sizeF)
        }
    }
}
