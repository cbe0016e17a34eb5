package app.consent.model

import androidx.lifecycle.ViewModel
import app.consent.ui.ScreenTexts
import com.inmobi.cmp.ChoiceCmpCallback
import consent.EventTracker
import consent.portal.config.ChoiceConfig
import app.consent.gbc.GbcPurposeResponse
import storage.ConsentStringProvider

/**
 * ViewModel class for managing consent-related data in the consent popup.
 *
 * @param sharedStorage The shared storage for consent-related data.
 * @param callback The callback interface for handling consent-related events and actions.
 * @param screenTexts The texts to be displayed on the screen.
 * @param consentData The consent configuration, if available.
 * @param tracking An instance of the EventTracker interface for tracking events and actions.
 * @param gbcPurposeResponse The GBC purpose response.
 */

internal class ConsentViewModel(
    val sharedStorage: ConsentStringProvider,
    val callback: ChoiceCmpCallback?,
    val screenTexts: ScreenTexts,
    val consentData: ChoiceConfig?,
    val tracking: EventTracker,
    val gbcPurposeResponse: GbcPurposeResponse,
    ) : ViewModel() {

    fun getPrivacyPolicyUrl(): String {
        return consentData?.screenConfig?.privacyPolicyUrl ?: ""
    }

    fun getFirstLanguage(): String {
        return if (screenTexts.languageOptions.isNotEmpty()) screenTexts.languageOptions.first() else ""
    }

    fun getTermsUrl() = consentData?.screenConfig?.termsUrl?: ""

    fun getBannerTitle() = consentData?.screenConfig?.bannerTitle?: ""
}
