/*
 * Implements MediationAdapterBase for Meta with both consent hooks empty, so toggles change no SDK
 * setting.
 */
package com.calletra.sharedcore.os_layer.mediation

import com.calletra.sharedcore.domain_layer.mediation.MediationAdapterBase

class MetaMediationAdapterAndroid : MediationAdapterBase() {
    override fun setGdprApplies(toggle: Boolean) {
    }

    override fun setUSPrivacy(toggle: Boolean) {
    }
}
