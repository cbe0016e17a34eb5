/*
 * Pairs a bold and a regular typeface; either may be null.
 */
package app.consent.ui

import android.graphics.Typeface

data class ChoiceFonts(
    val bold: Typeface?,
    val regular: Typeface?
)
