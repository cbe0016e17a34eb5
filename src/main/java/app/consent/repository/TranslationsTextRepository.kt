package app.consent.repository

import app.consent.ui.TranslationsText
import com.google.gson.Gson

/** The consent screens' texts, read from the portal's translation file. */
class TranslationsTextRepository {
    var translationsText = TranslationsText()
    var iconUrl = ""

    fun load(json: String) {
        translationsText = Gson().fromJson(json, TranslationsText::class.java)
    }

    fun getTranslationUrls() = TranslationIcon(iconUrl)

    fun getToggleLabels() = ToggleLabels(
        defaultLabel = translationsText.coreUiLabels.offLabel,
        consentedLabel = translationsText.coreUiLabels.onLabel,
        mixedLabel = translationsText.coreUiLabels.multiLabel
    )
}

data class TranslationIcon(val icon: String)

data class ToggleLabels(val defaultLabel: String, val consentedLabel: String, val mixedLabel: String)
