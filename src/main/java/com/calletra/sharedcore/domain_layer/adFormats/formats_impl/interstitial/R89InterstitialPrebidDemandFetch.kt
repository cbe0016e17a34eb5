/*
 * Suspend block that domainConfigureAd runs through async to get Prebid demand key-values for the
 * cached Prebid configuration.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

import kotlinx.coroutines.CoroutineScope

internal class R89InterstitialPrebidDemandFetch(
    private val r89Interstitial: R89Interstitial,
    private val tag: String
) : suspend (CoroutineScope) -> Map<String, String> {
    override suspend operator fun invoke(scope: CoroutineScope): Map<String, String> {
        // Only started when prebidConfiguration is non-null; otherwise the !! throws.
        val prebidConfiguration = r89Interstitial.prebidConfiguration!!
        return r89Interstitial.getPrebidDemand(tag, prebidConfiguration)
    }
}
