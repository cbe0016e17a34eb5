// Stand-in for the Google Mobile Ads SDK (play-services-ads): full-screen ads. A load answers on
// the main thread like the banner views do (a well-formed ad unit id gets a creative, any other
// the "invalid request" error). show() puts the creative, a plain full-screen placeholder view,
// over the activity's content and reports it shown and impressed; a tap on it closes it (a
// rewarded ad grants its reward then).
package com.google.android.gms.ads

import android.app.Activity
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdImpression() {}
    open fun onAdShowedFullScreenContent() {}
}

internal object AdUnitIds {
    private val adManagerId = Regex("/\\d+(/[\\w.-]+)+")
    private val adMobId = Regex("ca-app-pub-\\d+/\\d+")

    fun isAdManager(id: String) = id.matches(adManagerId)
    fun isWellFormed(id: String) = id.matches(adManagerId) || id.matches(adMobId)

    /** Answers a load on the main thread: [create] makes the ad for a well-formed id. */
    fun <AdT> answerLoad(adUnitId: String, callback: AdLoadCallback<AdT>, create: () -> AdT) {
        Handler(Looper.getMainLooper()).post {
            if (isWellFormed(adUnitId)) callback.onAdLoaded(create())
            else callback.onAdFailedToLoad(
                LoadAdError(AdRequestErrors.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID: $adUnitId", AdRequestErrors.ERROR_DOMAIN)
            )
        }
    }
}

/** A loaded full-screen ad; it can be shown once. */
abstract class FullScreenAd(val adUnitId: String) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var onPaidEventListener: OnPaidEventListener? = null
    private var shown = false

    protected fun showPlaceholder(activity: Activity, beforeDismiss: () -> Unit = {}) {
        if (shown) {
            fullScreenContentCallback?.onAdFailedToShowFullScreenContent(
                AdError(AdRequestErrors.ERROR_CODE_INTERNAL_ERROR, "The ad has already been shown.", AdRequestErrors.ERROR_DOMAIN)
            )
            return
        }
        shown = true
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val creative = FrameLayout(activity).apply { setBackgroundColor(Color.DKGRAY) }
        creative.setOnClickListener {
            fullScreenContentCallback?.onAdClicked()
            beforeDismiss()
            content.removeView(creative)
            fullScreenContentCallback?.onAdDismissedFullScreenContent()
        }
        content.addView(creative, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        creative.visibility = View.VISIBLE
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        fullScreenContentCallback?.onAdImpression()
    }
}
