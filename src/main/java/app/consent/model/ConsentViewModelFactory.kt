/*
 * Builds a ConsentViewModel from process-wide state in ChoiceCmpHolder and ChoiceCmp rather than
 * from arguments. It loads texts into the shared cmp state, merges custom texts over translated
 * main-screen texts field by field, and hands them to the view model with storage, callback,
 * config, tracking and the GBC purpose response.
 */
package app.consent.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.consent.ui.ScreenTexts
import app.util.ChoiceCmpHolder
import com.inmobi.cmp.ChoiceCmp

internal class ConsentViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val consentDataProvider = ChoiceCmpHolder.sharedStorage
        val callback = ChoiceCmp.callback
        val cmpStateInstance = ChoiceCmpHolder.cmpState
        // loadTexts must run before the reads below, which take customTexts and translationsText
        // from this same state object.
        cmpStateInstance.loadTexts()
        // A custom value wins unless it is empty; an empty one falls back to the translated
        // main-screen value, so a custom "" yields the mainScreen text.
        val eventTypeText = cmpStateInstance.customTexts.eventTypeText.ifEmpty {cmpStateInstance.translationsText.mainScreen.eventTypeText }

        val languageOptions = cmpStateInstance.customTexts.languageOptions.ifEmpty { cmpStateInstance.translationsText.mainScreen.languageOptions }

        val bannerText = cmpStateInstance.customTexts.bannerText.ifEmpty { cmpStateInstance.translationsText.mainScreen.bannerText }

        val tcfUrlText = cmpStateInstance.customTexts.tcfUrlText.ifEmpty { cmpStateInstance.translationsText.mainScreen.tcfUrlText }

        val privacyPolicyText = cmpStateInstance.customTexts.privacyPolicyText.ifEmpty { cmpStateInstance.translationsText.mainScreen.privacyPolicyText }

        val privacyPolicyUrl = cmpStateInstance.privacyPolicyUrl()

        val screenTexts = ScreenTexts(
            eventTypeText,
            bannerText,
            tcfUrlText,
            privacyPolicyText,
            privacyPolicyUrl,
            languageOptions
        )

        val consentData = ChoiceCmpHolder.getChoiceConfig()
        val tracking = ChoiceCmpHolder.tracking
        val gbcPurposeResponse = ChoiceCmpHolder.getGbcPurposeResponse()

        return ConsentViewModel(
            consentDataProvider,
            callback,
            screenTexts,
            consentData,
            tracking,
            gbcPurposeResponse,
        ) as T
    }
}
