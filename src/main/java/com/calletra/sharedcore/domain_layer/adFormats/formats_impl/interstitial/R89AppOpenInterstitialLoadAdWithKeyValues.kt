/*
 * Suspend block that calls the app-open interstitial's loadAd with a fixed tag, the given ad unit
 * id and the key-values to add.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

import kotlinx.coroutines.CoroutineScope

internal class R89AppOpenInterstitialLoadAdWithKeyValues(
    private val interstitial: R89AppOpenInterstitial,
    private val adUnitId: String,
    private val keyValuesToAdd: Map<String, String>
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        interstitial.loadAd(
            "R89AppOpenInterstitial",
            adUnitId,
            keyValuesToAdd
        )
    }
}
