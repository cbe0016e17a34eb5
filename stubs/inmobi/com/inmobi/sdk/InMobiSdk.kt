// Stand-in for the InMobi SDK (a mediation network; not served here): its consent keys only.
package com.inmobi.sdk

object InMobiSdk {
    const val IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available"
    const val IM_GDPR_CONSENT_IAB = "gdpr_consent"
}
