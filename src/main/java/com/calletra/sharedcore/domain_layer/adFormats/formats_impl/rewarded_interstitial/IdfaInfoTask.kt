/*
 * Wraps the interstitial's IDFA lookup in a suspending call and returns the IDFAFactory.IDFAInfo
 * it produces.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial

import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory

internal class IdfaInfoTask(private val interstitial: R89RewardedInterstitial) {
    suspend fun idfaInfo(): IDFAFactory.IDFAInfo {
        return interstitial.idfaFactory.getIDFAInfo()
    }
}
