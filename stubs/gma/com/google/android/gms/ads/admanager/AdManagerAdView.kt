// Stand-in for the Google Mobile Ads SDK (play-services-ads): the Ad Manager banner view.
package com.google.android.gms.ads.admanager

import android.content.Context
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.BaseAdView

class AdManagerAdView(context: Context) : BaseAdView(context) {
    private var sizes: List<AdSize> = emptyList()
    override val requestedSizes: List<AdSize> get() = sizes

    fun setAdSizes(vararg adSizes: AdSize) {
        sizes = adSizes.toList()
    }
}
