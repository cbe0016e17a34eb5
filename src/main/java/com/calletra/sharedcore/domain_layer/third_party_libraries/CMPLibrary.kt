/*
 * Platform contract for a consent management platform: it starts and shows the consent UI with
 * event callbacks, reopens or resets consent, exposes consent strings and status, and reports
 * privacy-options visibility through a callback.
 */
package com.calletra.sharedcore.domain_layer.third_party_libraries

import com.calletra.sharedcore.domain_layer.config.consentConfig.CMPEvents
import com.calletra.sharedcore.domain_layer.models.consent_config.CMPData

interface CMPLibrary {

    fun initializeAndShow(appName: String, cmpData: CMPData, cmpEvents: CMPEvents)
    fun reOpenConsent()
    fun resetConsent()
    fun shouldDisplayPrivacyOptions(value: (Boolean) -> Unit)

    fun getConsentData(): String?
    fun getConsentDataForUrl(): String?

    fun getUserConsentStatus(): R89UserConsentStatus
    fun getHTMLScriptToAvoidDisplayingCMP(): String

    companion object {
        /**
         * JavaScript that appends a head script setting window.cmp_noscreen to true; the field is
         * a mutable var.
         */
        var HTML =
            "(function() {\n\t\t\t var parent = document.getElementsByTagName('head').item(0);\n\t\t\t var script = document.createElement('script');\n\t\t\t script.type = 'text/javascript';\n\t\t\t script.innerHTML = 'window.cmp_noscreen = true;';\n\t\t\t parent.appendChild(script);\n\t\t\t})()"
    }
}
