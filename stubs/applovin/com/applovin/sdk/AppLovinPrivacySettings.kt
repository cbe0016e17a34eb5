// Stand-in for the AppLovin SDK (a mediation network; not served here): its privacy settings only.
package com.applovin.sdk

object AppLovinPrivacySettings {
    private var userConsent = false
    private var doNotSell = false

    @JvmStatic
    fun hasUserConsent(): Boolean = userConsent

    @JvmStatic
    fun isDoNotSell(): Boolean = doNotSell

    @JvmStatic
    fun setHasUserConsent(consent: Boolean) {
        userConsent = consent
    }

    @JvmStatic
    fun setDoNotSell(doNotSell: Boolean) {
        this.doNotSell = doNotSell
    }
}
