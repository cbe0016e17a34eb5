/*
 * Suspend block, in the form async takes, that returns IDFA info from the app-open interstitial's
 * idfaFactory.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import kotlinx.coroutines.CoroutineScope

internal class R89AppOpenInterstitialIdfaInfoFetch(
    private val interstitial: R89AppOpenInterstitial
) : suspend (CoroutineScope) -> IDFAFactory.IDFAInfo {
    override suspend operator fun invoke(scope: CoroutineScope): IDFAFactory.IDFAInfo {
        return interstitial.idfaFactory.getIDFAInfo()
    }
}
