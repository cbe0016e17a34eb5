package net.norrorel.cm_sdk_android_v3

/**
 * Receives the consent layer's events: a consent, the layer shown or closed, and errors.
 */
interface CMPManagerDelegate {
    fun didReceiveConsent(consent: String, jsonObject: Map<String, Any>)
    fun didShowConsentLayer()
    fun didCloseConsentLayer()
    fun didReceiveError(error: String)
}
