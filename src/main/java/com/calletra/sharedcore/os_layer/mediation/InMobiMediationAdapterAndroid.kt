/*
 * Sends GDPR consent to InMobi as a JSON object built from the toggle and the IAB TCF consent
 * string read from IABTCFChecker; setUSPrivacy passes nothing on.
 */
package com.calletra.sharedcore.os_layer.mediation

import com.google.ads.mediation.inmobi.InMobiConsent
import com.inmobi.sdk.InMobiSdk
import com.calletra.sharedcore.domain_layer.config.consentConfig.IABTCFChecker
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.mediation.MediationAdapterBase

import org.json.JSONException
import org.json.JSONObject

class InMobiMediationAdapterAndroid(
    private val iABTCFChecker: IABTCFChecker
) : MediationAdapterBase() {
    override fun setGdprApplies(toggle: Boolean) {
        val consent = JSONObject()
        try {
            val tCString = iABTCFChecker.tCString()
            // Consent is reported as available only when GDPR applies and a TCF string exists, so
            // an empty string gives false even with the toggle on.
            consent.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, toggle && tCString.isNotEmpty())
            consent.put(InMobiSdk.IM_GDPR_CONSENT_IAB, tCString)
            consent.put("gdpr", if (toggle) "1" else "0")
        } catch (e: JSONException) {
            R89LogUtil.e(TAG, e)
        }
        // Runs after the try block, so the update is sent even when a put throws and the object
        // holds only the keys added before it.
        InMobiConsent.updateGDPRConsent(consent)
    }

    override fun setUSPrivacy(toggle: Boolean) {
    }

    companion object {
        const val TAG = "InMobiMediation"
    }
}
