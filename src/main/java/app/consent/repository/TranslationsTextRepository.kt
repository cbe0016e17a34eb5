/*
 * Keeps the parsed translation texts and builds from them the label objects the consent screens
 * ask for. load must run before the getters return translated text; until then they read the
 * defaults of a new TranslationsText. Each getter builds a new object from the current texts.
 */
package app.consent.repository

import app.consent.ui.InitScreen
import app.consent.ui.TranslationsText
import app.util.ChoiceCmpHolder
import com.google.gson.Gson

/** The consent screens' texts, read from the portal's translation file. */
class TranslationsTextRepository {
    var translationsText = TranslationsText()
    var iconUrl = ""

    fun load(json: String) {
        // Replaces all texts at once. If Gson throws on malformed JSON, the old texts remain.
        translationsText = Gson().fromJson(json, TranslationsText::class.java)
    }

    fun getTranslationUrls() = TranslationIcon(iconUrl)

    fun getInitScreen(): InitScreen {
        val labels = translationsText.coreUiLabels
        return InitScreen(
            title = labels.initScreenTitle,
            body = labels.initScreenBodyGlobal,
            settings = labels.initScreenSettingsButton,
            accept = labels.agreeAllButton,
            reject = labels.initScreenRejectButton,
            consentLink = labels.persistentConsentLinkLabel,
            privacyPolicyLink = ChoiceCmpHolder.portalConfig.uspPortalLabels.uspPrivacyPolicyLink,
            privacyPolicyLinkText = labels.privacyPolicyLabel,
            consentOrPayUILabels = translationsText.consentOrPay,
            advancedUILabels = translationsText.advanced
        )
    }

    /**
     * The off, on and multi labels become the default, consented and mixed labels.
     */
    fun getToggleLabels() = ToggleLabels(
        defaultLabel = translationsText.coreUiLabels.offLabel,
        consentedLabel = translationsText.coreUiLabels.onLabel,
        mixedLabel = translationsText.coreUiLabels.multiLabel
    )
}

data class TranslationIcon(val icon: String)

data class ToggleLabels(val defaultLabel: String, val consentedLabel: String, val mixedLabel: String)
