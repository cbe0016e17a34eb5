/*
 * Gives the consent screen its opening text and applies the privacy encoding mode to the consent
 * repository. The constructor supplies all data, and the static NetworkStatus and DebugFlags
 * supply which screen is showing and whether debug output is on. Neither method stores anything.
 * Each reads these inputs when called, so results follow the current screen state rather than the
 * state at construction.
 */
package app.consent.viewmodel

import androidx.lifecycle.ViewModel
import app.consent.model.GoogleVendorList
import app.consent.model.TcModel
import app.consent.gbc.GbcPurposeResponse
import app.consent.repository.ConsentRepositoryHelper
import app.consent.repository.ConsentRepository
import app.consent.repository.ConsentRepositoryImpl
import app.consent.repository.GbcConsentRepository
import app.consent.repository.PortalConfigRepository
import app.consent.ui.InitScreen
import app.consent.vendors.Vendor
import app.debug.DebugFlags
import app.ui.assets.NetworkStatus
import com.inmobi.cmp.core.model.portalconfig.PrivacyEncodingMode
import consent.portal.config.PortalConfig

class ConsentViewModel(
    val tcModel: TcModel,
    val portalConfig: PortalConfig,
    val googleVendorList: GoogleVendorList,
    val settings: Vendor?,
    val portalConfigRepository: PortalConfigRepository,
    val consentRepository: ConsentRepository,
    val isEnabled: Boolean,
    val initScreen: InitScreen,
    val gbcPurposeResponse: GbcPurposeResponse,
    val gbcConsentRepository: GbcConsentRepository
) : ViewModel() {

    /**
     * The consent-or-pay check runs first, so if both screen checks are true the consent-or-pay
     * label wins over the advanced body.
     */
    fun getLocalizedText(): String {
        var text: String
        if (NetworkStatus.isConsentOrPayScreen()) {
            text = initScreen.consentOrPayUILabels.action1Label
        } else if (NetworkStatus.isAdvancedScreen()) {
            text = initScreen.advancedUILabels.privacyBody
            // Fall back to the body text when the advanced label is empty
            if (text.isEmpty()) {
                text = initScreen.body
            }
        } else {
            text = initScreen.body
        }

        // With debug on, the GBC purpose description is joined straight onto the chosen text with
        // no separator, so an empty body leaves only the description.
        if (DebugFlags.enabled) {
            text += gbcPurposeResponse.content.description
        }
        return text
    }

    /**
     * Any encoding mode other than the GPP or TCF values, including an unknown one, falls through
     * to TCF_AND_GPP.
     */
    fun selectEncodingMode() {
        // The configured mode is compared with each enum's value, and the first match decides
        // which branch runs.
        when {
            portalConfig.gdprPortalConfig.gdprEncodingMode == PrivacyEncodingMode.GPP.value -> {
                // The GPP and TCF branches need the repository to be a ConsentRepositoryImpl, or
                // this cast throws.
                val consentModeHelper = consentRepository as ConsentRepositoryImpl
                consentModeHelper.applyMode(PrivacyEncodingMode.GPP, true, true)
            }
            portalConfig.gdprPortalConfig.gdprEncodingMode == PrivacyEncodingMode.TCF.value -> {
                val consentModeHelper = consentRepository as ConsentRepositoryImpl
                consentModeHelper.applyMode(PrivacyEncodingMode.TCF, true, true)
            }
            else -> {
                // Unlike the other branches, this one goes through ConsentRepositoryHelper and
                // passes no extra flags.
                ConsentRepositoryHelper.applyMode(consentRepository, PrivacyEncodingMode.TCF_AND_GPP)
            }
        }
    }
}
