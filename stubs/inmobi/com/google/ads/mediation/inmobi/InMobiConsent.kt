// Stand-in for the InMobi mediation adapter of Google Mobile Ads (not served here): keeps the
// consent object it is given.
package com.google.ads.mediation.inmobi

import org.json.JSONObject

object InMobiConsent {
    var consentObject: JSONObject? = null
        private set

    @JvmStatic
    fun updateGDPRConsent(consent: JSONObject) {
        consentObject = consent
    }
}
