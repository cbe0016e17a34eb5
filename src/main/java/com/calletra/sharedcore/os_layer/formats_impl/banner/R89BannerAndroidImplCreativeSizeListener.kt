/*
 * Handles the outcome of Prebid's creative size search for a banner. A found size is set on the ad
 * view; otherwise the largest known dimensions are used. Either way, the size goes to the owner's
 * internalEventListener.
 */
package com.calletra.sharedcore.os_layer.formats_impl.banner

import android.view.View
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89AdSize
import org.prebid.mobile.addendum.AdViewUtils
import org.prebid.mobile.addendum.PbFindSizeError

class R89BannerAndroidImplCreativeSizeListener internal constructor(
    private val adView: View?,
    private val owner: R89BannerAndroidImpl,
    private val adViewSize: AdSize?,
    private val sizeList: List<R89AdSize>,
) : AdViewUtils.PbFindSizeListener {

    override fun success(width: Int, height: Int) {
        // A null view, or any other kind of view, is not resized, but the size is still reported.
        when (adView) {
            is AdManagerAdView -> adView.setAdSizes(AdSize(width, height))
            is AdView -> adView.setAdSize(AdSize(width, height))
        }
        owner.internalEventListener.onLayoutChange(width, height)
    }

    override fun failure(error: PbFindSizeError) {
        val sizes = if (adViewSize != null) {
            // Width and height are maximised separately: sizes 320x50 and 300x250 plus a view size
            // of 320x100 report 320x250. At least one size is needed, because maxBy throws on an
            // empty list.
            sizeList + R89AdSize(adViewSize.width, adViewSize.height)
        } else {
            sizeList
        }
        // Falls back to the largest known width and height
        val width = sizes.maxBy { it.width }.width
        val height = sizes.maxBy { it.height }.height
        owner.internalEventListener.onLayoutChange(width, height)
    }
}
