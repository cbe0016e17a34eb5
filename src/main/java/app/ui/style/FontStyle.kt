/*
 * Pairs a typeface with a text size, either of which may be null.
 */
package app.ui.style

import android.graphics.Typeface

data class FontStyle(val typeface: Typeface?, val textSize: Int?)
