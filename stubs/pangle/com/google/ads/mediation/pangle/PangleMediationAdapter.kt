// Stand-in for the Pangle mediation adapter of Google Mobile Ads (not served here): its privacy
// setters only.
package com.google.ads.mediation.pangle

object PangleMediationAdapter {
    var gdprConsent: Int = -1
        private set
    var paConsent: Int = -1
        private set

    @JvmStatic
    fun setGDPRConsent(consent: Int) {
        gdprConsent = consent
    }

    @JvmStatic
    fun setPAConsent(consent: Int) {
        paConsent = consent
    }
}
