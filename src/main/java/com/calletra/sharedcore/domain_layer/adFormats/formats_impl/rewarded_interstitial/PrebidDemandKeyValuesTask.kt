/*
 * Suspends while the interstitial fetches the Prebid demand key-values for this tag.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial

internal class PrebidDemandKeyValuesTask (private val interstitial: R89RewardedInterstitial, private val tag: String) {
    suspend fun prebidDemandKeyValues(): Map<String, String> {
        // Throws NullPointerException if prebidConfiguration is still null, so it must be set
        // first.
        return interstitial.getPrebidDemand(tag, interstitial.prebidConfiguration!!)
    }
}
