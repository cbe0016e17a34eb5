// Stand-in for the Google Mobile Ads SDK (play-services-ads): banner views. A load answers on the
// main thread through the AdListener: a well-formed ad unit id gets a creative, a plain grey
// placeholder view of the ad size; any other id gets the SDK's "invalid request" error. The
// impression is reported once the loaded creative is shown in a window.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.admanager.AdManagerAdView

abstract class BaseAdView(context: Context) : FrameLayout(context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null
    var onPaidEventListener: OnPaidEventListener? = null

    protected abstract val requestedSizes: List<AdSize>
    private var loadedSize: AdSize? = null
    private var destroyed = false
    private val mainHandler = Handler(Looper.getMainLooper())

    open val adSize: AdSize? get() = loadedSize ?: requestedSizes.firstOrNull()

    fun loadAd(adRequest: AdRequest) {
        check(requestedSizes.isNotEmpty() && adUnitId.isNotBlank()) { "The ad size and ad unit ID must be set before loadAd is called." }
        mainHandler.post {
            if (destroyed) return@post
            if (!isWellFormed(adUnitId)) {
                adListener?.onAdFailedToLoad(
                    LoadAdError(AdRequestErrors.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID: $adUnitId", AdRequestErrors.ERROR_DOMAIN)
                )
                return@post
            }
            val size = requestedSizes.first()
            loadedSize = size
            removeAllViews()
            addView(View(context).apply { setBackgroundColor(Color.LTGRAY) },
                ViewGroup.LayoutParams(size.getWidthInPixels(context), size.getHeightInPixels(context)))
            adListener?.onAdLoaded()
            reportImpressionWhenShown()
        }
    }

    private fun reportImpressionWhenShown() {
        if (destroyed) return
        if (isShown && windowToken != null) adListener?.onAdImpression()
        else mainHandler.postDelayed(::reportImpressionWhenShown, IMPRESSION_CHECK_MILLIS)
    }

    private fun isWellFormed(id: String): Boolean =
        if (this is AdManagerAdView) id.matches(Regex("/\\d+(/[\\w.-]+)+")) else id.matches(Regex("ca-app-pub-\\d+/\\d+"))

    fun destroy() {
        destroyed = true
        mainHandler.removeCallbacksAndMessages(null)
        removeAllViews()
    }

    private companion object {
        const val IMPRESSION_CHECK_MILLIS = 250L
    }
}

class AdView(context: Context) : BaseAdView(context) {
    private var size: AdSize? = null
    override val requestedSizes: List<AdSize> get() = listOfNotNull(size)

    fun setAdSize(adSize: AdSize) {
        size = adSize
    }
}
