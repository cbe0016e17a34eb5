/*
 * Callback that forwards the end of an expiration timer to the app-open interstitial's
 * onExpirationTimerFinish.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

internal class R89AppOpenInterstitialOnExpirationTimerFinish(
    private val interstitial: R89AppOpenInterstitial
) : () -> Unit {
    override operator fun invoke() {
        interstitial.onExpirationTimerFinish()
    }
}
