// Stand-in for the Google Mobile Ads SDK (play-services-ads): the interstitial ad (AdMob and Ad
// Manager).
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdUnitIds
import com.google.android.gms.ads.FullScreenAd

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()

open class InterstitialAd internal constructor(adUnitId: String) : FullScreenAd(adUnitId) {

    fun show(activity: Activity) = showPlaceholder(activity)

    companion object {
        // The request is ignored here, while the SDK sends it to its ad server.
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, loadCallback: InterstitialAdLoadCallback) =
            AdUnitIds.answerLoad(adUnitId, loadCallback) { InterstitialAd(adUnitId) }
    }
}
