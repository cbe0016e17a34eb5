/*
 * Suspend block, in the form the demand fetches take, that always returns an empty key-value map.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

import kotlinx.coroutines.CoroutineScope

internal class R89AppOpenInterstitialEmptyDemandKeyValues :
    suspend (CoroutineScope) -> Map<String, String> {
    override suspend operator fun invoke(scope: CoroutineScope): Map<String, String> {
        return emptyMap()
    }
}
