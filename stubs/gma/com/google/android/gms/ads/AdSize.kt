// Stand-in for the Google Mobile Ads SDK (play-services-ads): ad sizes in dp.
package com.google.android.gms.ads

import android.content.Context

data class AdSize(val width: Int, val height: Int) {
    fun getWidthInPixels(context: Context): Int = (width * context.resources.displayMetrics.density).toInt()
    fun getHeightInPixels(context: Context): Int = (height * context.resources.displayMetrics.density).toInt()

    companion object {
        @JvmField val BANNER = AdSize(320, 50)

        /** An inline adaptive banner [width] wide and at most [maxHeight] high. */
        @JvmStatic
        fun getInlineAdaptiveBannerAdSize(width: Int, maxHeight: Int) = AdSize(width, maxHeight)

        /** An inline adaptive banner whose height may reach the screen's height. */
        @JvmStatic
        fun getCurrentOrientationInlineAdaptiveBannerAdSize(context: Context, width: Int): AdSize {
            val metrics = context.resources.displayMetrics
            return AdSize(width, (metrics.heightPixels / metrics.density).toInt())
        }

        /** An anchored banner: about a tenth of the screen's height, between 50 and 90 dp. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize {
            val metrics = context.resources.displayMetrics
            return AdSize(width, ((metrics.heightPixels / metrics.density) / 10).toInt().coerceIn(50, 90))
        }
    }
}
