/*
 * Maps the shared consent toggles to Pangle's static setters, encoding true as 1 and false as 0.
 */
package com.calletra.sharedcore.os_layer.mediation

import com.google.ads.mediation.pangle.PangleMediationAdapter
import com.calletra.sharedcore.domain_layer.mediation.MediationAdapterBase

class PangleMediationAdapterAndroid : MediationAdapterBase() {
    override fun setGdprApplies(toggle: Boolean) {
        PangleMediationAdapter.setGDPRConsent(if (toggle) 1 else 0)
    }

    override fun setUSPrivacy(toggle: Boolean) {
        // The US privacy toggle goes through setPAConsent.
        PangleMediationAdapter.setPAConsent(if (toggle) 1 else 0)
    }


}
