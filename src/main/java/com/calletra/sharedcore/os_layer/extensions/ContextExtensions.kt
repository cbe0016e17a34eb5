/*
 * Converts between dp and px by display density, truncating. At density 2.5, 10 dp gives 25 px.
 */
package com.calletra.sharedcore.os_layer.extensions

import android.content.Context

fun Context.dpToPx(dp: Int): Int {
    return (dp * resources.displayMetrics.density).toInt()
}

fun Context.pxToDp(px: Int): Int {
    return (px / resources.displayMetrics.density).toInt()
}
