/*
 * Holds a tag, an ad unit id and extra key-values, and passes them unchanged to the interstitial's
 * loadAd when run is called.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial

internal class LoadAdTask(
    private val interstitial: R89RewardedInterstitial,
    private val tag: String,
    private val adUnitId: String,
    private val keyValuesToAdd: Map<String, String>
) {
    fun run() {
        interstitial.loadAd(tag, adUnitId, keyValuesToAdd)
    }
}
