package com.calletra.sharedcore.domain_layer.config.consentConfig

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.consent_config.SchemeCMPLibraryType
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.mediation.MediationAdapterBase
import com.calletra.sharedcore.domain_layer.models.consent_config.CMPData
import com.calletra.sharedcore.domain_layer.third_party_libraries.CMPLibrary
import com.calletra.sharedcore.domain_layer.third_party_libraries.R89ConsentStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The SDK's consent tool: the publisher config picks the CMP library; each time the user's choice is
 * known (and at a reset), the purposes are published and the mediation networks get the privacy flags.
 */
internal class UserPrivacyTool(
    private val cmpLibraryFor: (SchemeCMPLibraryType) -> CMPLibrary?,
    private val iabChecker: IABTCFChecker,
    private val mediationAdapters: List<MediationAdapterBase>
) {
    private var cmpLibrary: CMPLibrary? = null
    private val purposesState = MutableStateFlow<Map<String, R89ConsentStatus>>(emptyMap())

    val purposes: Flow<Map<String, R89ConsentStatus>> = purposesState

    /** Shows the CMP when needed; [onFinished] runs once the choice is known or the CMP failed. */
    fun initializeAndShow(appName: String, cmpData: CMPData, onFinished: () -> Unit) {
        val library = cmpLibraryFor(cmpData.cmpLibrary)
        if (library == null) {
            R89LogUtil.e(TAG, "No CMP library for ${cmpData.cmpLibrary}, the SDK starts without consent")
            onFinished()
            return
        }
        cmpLibrary = library
        var finished = false
        val finish = {
            publishConsent(library)
            if (!finished) {
                finished = true
                onFinished()
            }
        }
        library.initializeAndShow(appName, cmpData, object : CMPEvents {
            override fun onCMPClosed() = finish()
            override fun onCMPOpened() = R89LogUtil.d(TAG, "CMP opened")
            override fun onCMPNotOpened() = finish()
            override fun onCMPError(sdkEventMessage: String) {
                R89LogUtil.e(TAG, "CMP error: $sdkEventMessage")
                finish()
            }
            override fun onCMPButtonClicked(buttonEvent: CMPButtonClicks) = R89LogUtil.d(TAG, "CMP button: $buttonEvent")
        })
    }

    fun reOpenCMP() {
        cmpLibrary?.reOpenConsent()
    }

    /** The consent as a URL fragment for web pages; "" without a CMP library. */
    fun consentDataForUrl(): String = cmpLibrary?.getConsentDataForUrl().orEmpty()

    fun resetCMP() {
        cmpLibrary?.resetConsent()
        cmpLibrary?.let(::publishConsent)
    }

    /** Publishes the purposes of the user's choice and gives the mediation networks the privacy flags. */
    private fun publishConsent(library: CMPLibrary) {
        purposesState.value = library.getUserConsentStatus().purposes
        mediationAdapters.forEach {
            it.setGdprApplies(iabChecker.gdprApplies())
            it.setUSPrivacy(iabChecker.usPrivacy())
        }
    }

    fun shouldDisplayPrivacyOptions(value: (Boolean) -> Unit) {
        cmpLibrary?.shouldDisplayPrivacyOptions(value) ?: value(false)
    }

    private companion object {
        const val TAG = "UserPrivacyTool"
    }
}
