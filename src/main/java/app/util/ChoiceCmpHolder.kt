/*
 * Holds the process-wide consent state that the screens and repositories read: the portal
 * configuration, the TcModel, the theme, the texts and the stores. init must run before provider,
 * consentRepository or gbcConsentRepository is read, because reading an unset lateinit property
 * throws.
 */
package app.util

import android.app.Activity
import android.content.Context
import api.ApiClient
import app.consent.gbc.GbcPurposeResponse
import app.consent.model.TcModel
import app.consent.repository.ConsentRepository
import app.consent.repository.ConsentRepositoryImpl
import app.consent.repository.GbcConsentRepository
import app.consent.repository.PortalConfigRepository
import app.consent.repository.TranslationsTextRepository
import app.consent.ui.ThemeConfig
import consent.EventTracker
import consent.portal.config.MSPAPortalConfig
import consent.portal.config.PortalConfig
import storage.ConsentStringProvider

/** The consent tool's shared state: configuration, consent model, theme and stores. */
object ChoiceCmpHolder {
    var portalConfig = PortalConfig()
    var mspaConfig = MSPAPortalConfig()
    var tcModel = TcModel()
    var themeConfig: ThemeConfig? = null
    var gbcPurposeResponse = GbcPurposeResponse()
    /** An activity that asked for the consent UI before the tool had loaded. */
    var loader: Activity? = null
    lateinit var provider: ConsentStringProvider
    lateinit var consentRepository: ConsentRepository
    lateinit var gbcConsentRepository: GbcConsentRepository
    val translationsRepository = TranslationsTextRepository()
    /**
     * The first read captures whatever provider is set at that moment, so init must come first;
     * later init calls do not change what it returns.
     */
    val consentStrings = lazy { provider }
    val portalConfigRepository = lazy { PortalConfigRepository() }
    /**
     * Created once, on first use, with its own ApiClient.
     */
    val eventTracker = lazy { EventTracker(ApiClient()) }

    fun init(context: Context) {
        // The preferences file is named after the package plus "_preferences" and is private to
        // the app.
        provider = ConsentStringProvider(context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE))
        // Both repositories share this provider, so they read and write the same preferences file.
        consentRepository = ConsentRepositoryImpl(provider)
        gbcConsentRepository = GbcConsentRepository(provider)
    }
}
