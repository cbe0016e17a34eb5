/*
 * Forwards the shared consent toggles to AppLovin's global privacy settings.
 */
package com.calletra.sharedcore.os_layer.mediation

import com.applovin.sdk.AppLovinPrivacySettings
import com.calletra.sharedcore.domain_layer.mediation.MediationAdapterBase

class AppLovinMediationAdapterAndroid : MediationAdapterBase() {
    override fun setGdprApplies(toggle: Boolean) {
        AppLovinPrivacySettings.setHasUserConsent(toggle)
    }

    override fun setUSPrivacy(toggle: Boolean) {
        // A true US privacy toggle means consent, so do-not-sell is set to its opposite, false.
        AppLovinPrivacySettings.setDoNotSell(!toggle)
    }
}
