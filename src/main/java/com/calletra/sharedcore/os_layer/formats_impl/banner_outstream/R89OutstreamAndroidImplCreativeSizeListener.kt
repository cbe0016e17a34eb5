/*
 * Takes the creative size that Prebid's AdViewUtils finds in a loaded banner and applies it to the
 * Google ad view, then reports that size to the outstream implementation. If no size is found, the
 * originally requested size is reported instead.
 */
package com.calletra.sharedcore.os_layer.formats_impl.banner_outstream

import android.view.View

import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.admanager.AdManagerAdView

import org.prebid.mobile.addendum.AdViewUtils
import org.prebid.mobile.addendum.PbFindSizeError

class R89OutstreamAndroidImplCreativeSizeListener(
    private val adView: View,
    private val impl: R89OutstreamAndroidImpl,
    private val requestedWidth: Int,
    private val requestedHeight: Int

) : AdViewUtils.PbFindSizeListener {
    override fun success(width: Int, height: Int) {
        // Only Ad Manager and AdMob views are resized. Any other view is left as it is, but the
        // size is still reported below.
        when (adView) {
            is AdManagerAdView -> adView.setAdSizes(AdSize(width, height))
            is AdView -> adView.setAdSize(AdSize(width, height))
        }

        impl.internalEventListener.onLayoutChange(width, height)
    }

    override fun failure(error: PbFindSizeError) {
        impl.internalEventListener.onLayoutChange(requestedWidth, requestedHeight)
    }
}
