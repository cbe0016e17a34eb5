/*
 * Suspend block that domainConfigureAd runs on the main thread to call loadAd with the ad unit id
 * and the merged key-values.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

import kotlinx.coroutines.CoroutineScope

internal class R89InterstitialLoadAdWithKeyValues(
    private val r89Interstitial: R89Interstitial,
    private val tag: String,
    private val adUnitId: String,
    private val keyValuesToAdd: Map<String, String>
) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {
        r89Interstitial.loadAd(tag, adUnitId, keyValuesToAdd)
    }
}
