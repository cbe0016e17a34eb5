/*
 * Suspend block, in the form async takes, that fetches Prebid demand for the app-open
 * interstitial's cached configuration.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

import kotlinx.coroutines.CoroutineScope

internal class R89AppOpenInterstitialPrebidDemandFetch(
    private val interstitial: R89AppOpenInterstitial
) : suspend (CoroutineScope) -> Map<String, String> {
    override suspend operator fun invoke(scope: CoroutineScope): Map<String, String> {
        // The !! throws if no Prebid configuration is set.
        val configuration = interstitial.prebidConfiguration!!
        return interstitial.getPrebidDemand(
            "R89AppOpenInterstitial",
            configuration
        )
    }
}
