// Stand-in for the Google Mobile Ads SDK (play-services-ads): the ad view's listener.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdClosed() {}
    open fun onAdClicked() {}
    open fun onAdOpened() {}
    open fun onAdSwipeGestureClicked() {}
}

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long)

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}
