/*
 * Keeps the consent tool's state in one object. startChoice records the app, ids and callback,
 * clears loaded, builds a new view model, and launches the load lambdas on a main-thread scope
 * with a SupervisorJob, so one failed child does not cancel the others. The public suspend helpers
 * fetch the portal configuration, translations, MSPA purposes, fonts and logo, and store the
 * results in ChoiceCmpHolder and DefaultStyles. Until showCMP sets loaded, forceDisplayUI only
 * remembers the requesting activity in ChoiceCmpHolder.loader. saveGdprChoice stores a choice and
 * reports it through callback.
 */
package com.inmobi.cmp

import android.app.Activity
import android.app.Application
import android.graphics.Typeface
import androidx.fragment.app.FragmentActivity
import api.ApiClient
import app.cmp.ChoiceCmpException
import app.cmp.coroutines.BroadcastSuccessLambda
import app.cmp.coroutines.ChoiceViewModel
import app.cmp.coroutines.InitFlowLambda
import app.cmp.coroutines.LoadBrandingLogoLambda
import app.cmp.coroutines.LoadCmpInfoLambda
import app.cmp.coroutines.NoOpExceptionHandler
import app.cmp.coroutines.consentSyncTask
import app.cmp.coroutines.consentViewModelTask
import app.consent.GdprOptionsDialog
import app.consent.model.TcModel
import app.consent.repository.ConsentRepositoryImpl
import app.dialog.MspaOptionsDialog
import app.ui.assets.DefaultStyles
import app.ui.style.FontStyle
import app.util.ApplyStyleTask
import app.util.ChoiceCmpHolder
import choice.portal.PortalConfigParser
import com.inmobi.cmp.core.cmpapi.status.CmpStatus
import com.inmobi.cmp.core.cmpapi.status.DisplayStatus
import com.inmobi.cmp.core.model.ACData
import com.inmobi.cmp.core.model.GDPRData
import com.inmobi.cmp.data.model.ChoiceStyle
import com.inmobi.cmp.model.ChoiceError
import com.inmobi.cmp.model.DisplayInfo
import com.inmobi.cmp.model.NonIABData
import com.inmobi.cmp.model.PingReturn
import com.inmobi.cmp.model.Regulations
import consent.portal.config.FontConfig
import consent.portal.config.FontDetail
import consent.portal.config.PortalConfig
import events.CmpEvent
import gbc.GbcApplicability
import java.io.File
import java.net.URL
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mspa.MspaPurpose
import mspa.MspaSection
import mspa.MspaText
import org.json.JSONArray
import org.json.JSONObject
import storage.ConsentStringKey

/**
 * The consent tool: startChoice loads the portal configuration of a package id and p-code from the
 * consent portal (its address is the string setting cmp_portal_url), prepares the GDPR and US
 * regulation data, and reports through the callback; forceDisplayUI shows the consent dialog.
 */
object ChoiceCmp {
    private const val SDK_VERSION = "1.0"
    /**
     * The fragment tag used for whichever consent dialog is shown.
     */
    private const val DIALOG_TAG = "ChoiceCmpDialog"

    /**
     * Every report uses ?., so nothing is reported while this is null.
     */
    var callback: ChoiceCmpCallback? = null
    /**
     * Set by startChoice. ping, googleVendorList, handleBrandingLogo, handleMSPA and
     * saveGdprChoice read it unchecked, so startChoice must run first. forceDisplayUI and
     * getGDPRData check isInitialized instead.
     */
    lateinit var viewModel: ChoiceViewModel
    val googleVendorList get() = viewModel.googleVendorList
    private lateinit var application: Application
    private var packageId = ""
    private var pCode = ""
    /**
     * Holds the portal address without trailing slashes; portalUrl adds exactly one back.
     */
    private var portalBase = ""
    /**
     * Set by loadCmpInfo and applied by forceDisplayUI before each dialog.
     */
    private var style = ChoiceStyle()
    /**
     * False from startChoice until showCMP.
     */
    private var loaded = false
    private val apiClient = ApiClient()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main + NoOpExceptionHandler(CoroutineExceptionHandler.Key))

    /**
     * Calling this again replaces every stored value and the view model and starts another load.
     * loaded is reset, so the UI waits for that load.
     */
    fun startChoice(app: Application, packageId: String, pCode: String, callback: ChoiceCmpCallback, style: ChoiceStyle = ChoiceStyle()) {
        application = app
        this.packageId = packageId
        this.pCode = pCode
        this.callback = callback
        loaded = false
        // For example, "a/" and "a//" both become "a".
        portalBase = app.getString(R.string.cmp_portal_url).trimEnd('/')
        // The holder is initialised first because the view model takes its consent repository.
        ChoiceCmpHolder.init(app)
        viewModel = ChoiceViewModel(ChoiceCmpHolder.consentRepository)
        // Both lambdas run in order in one coroutine on the main dispatcher, and startChoice
        // returns before they finish.
        scope.launch {
            LoadCmpInfoLambda(style)()
            InitFlowLambda(style)()
        }
    }

    fun getSDKVersion(): String = SDK_VERSION

    /** A portal path, or a URL of the portal configuration (which may be relative to the portal). */
    fun portalUrl(path: String): String = URL(URL("$portalBase/"), path).toString()

    fun forceDisplayUI(activity: Activity) {
        // Before startChoice, the missing initialisation is reported and nothing is shown.
        if (!::viewModel.isInitialized) {
            callback?.onCmpError(ChoiceError.MISSING_INITIALIZATION)
            return
        }
        // While loading, the activity is only remembered; setHolderValue clears it and calls this
        // method again.
        if (!loaded) {
            ChoiceCmpHolder.loader = activity
            return
        }
        ApplyStyleTask(ChoiceCmpHolder, style)()
        val regulations = viewModel.settings.regulations
        // GDPR wins when both regulations apply. With neither, nothing is shown and no status is
        // reported.
        val regulation = when {
            Regulations.GDPR in regulations -> Regulations.GDPR
            Regulations.MSPA in regulations -> Regulations.MSPA
            else -> return
        }
        val dialog = if (regulation == Regulations.GDPR) GdprOptionsDialog() else MspaOptionsDialog()
        // activity must be a FragmentActivity, or the cast throws ClassCastException.
        dialog.show((activity as FragmentActivity).supportFragmentManager, DIALOG_TAG)
        // VISIBLE is reported as soon as the show is requested. dialogClosed reports HIDDEN.
        callback?.onCMPUIStatusChanged(DisplayInfo(DisplayStatus.VISIBLE, regulation))
    }

    fun getGDPRData(): GDPRData? {
        if (!::viewModel.isInitialized) return null
        // Returns null before startChoice; otherwise the stored TC string and a copy of the TC
        // model's purpose consents.
        return GDPRData(ChoiceCmpHolder.consentRepository.getString(ConsentStringKey.TC_STRING), ChoiceCmpHolder.tcModel.purposeConsents.toMap())
    }

    fun broadcastEvent(event: CmpEvent) {
        // Each event is recorded by name under the key "cmpEvent".
        ChoiceCmpHolder.eventTracker.value.record("cmpEvent", event.name)
    }

    fun ping(cmpLoaded: Boolean, cmpStatus: CmpStatus, displayStatus: DisplayStatus): PingReturn {
        val regulations = viewModel.settings.regulations
        // Which regulations apply comes from the settings; the three states passed in are echoed
        // back.
        return PingReturn(Regulations.GDPR in regulations, Regulations.MSPA in regulations, cmpLoaded, cmpStatus, displayStatus)
    }

    /** Shows the consent UI to an activity that asked for it while the tool was loading. */
    fun setHolderValue(activity: Activity) {
        // If loaded is still false, forceDisplayUI stores this activity in loader again.
        ChoiceCmpHolder.loader = null
        forceDisplayUI(activity)
    }

    suspend fun handleBrandingLogo() {
        // The logo is loaded only when the settings give a non-empty logo URL.
        if (viewModel.settings.logoUrl.isNotEmpty()) LoadBrandingLogoLambda(application, viewModel)()
    }

    suspend fun handleFonts(fonts: FontConfig?) {
        // With no font config nothing changes. Otherwise every default font is replaced, with null
        // when its detail has no URL, and the toolbar reuses the title font.
        fonts ?: return
        DefaultStyles.titleFont = loadFont(fonts.title)
        DefaultStyles.toolbarFont = DefaultStyles.titleFont
        DefaultStyles.bodyFont = loadFont(fonts.body)
        DefaultStyles.iconFont = loadFont(fonts.button)
    }

    private suspend fun loadFont(detail: FontDetail?): FontStyle? {
        val url = detail?.fontUrl
        if (url.isNullOrEmpty()) return null
        // Each call downloads the font again on the IO dispatcher into cacheDir/cmp_fonts, as
        // "<url hashCode>.ttf", overwriting any earlier file. A network or font error propagates
        // to the caller.
        val typeface = withContext(Dispatchers.IO) {
            val file = File(File(application.cacheDir, "cmp_fonts").apply { mkdirs() }, url.hashCode().toString() + ".ttf")
            URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            Typeface.createFromFile(file)
        }
        return FontStyle(typeface, detail.fontSize)
    }

    fun handleGBC(config: PortalConfig) {
        GbcApplicability.applicable = config.gbcPortalConfig.gbcApplicable
        // Default consents are saved only when GBC applies and nothing is stored yet, so earlier
        // choices are kept.
        if (GbcApplicability.applicable && ChoiceCmpHolder.gbcConsentRepository.getConsents().isEmpty()) {
            ChoiceCmpHolder.gbcConsentRepository.save(config.gbcPortalConfig.applicablePurposes.associate { it.id to it.defaultValue })
        }
    }

    /**
     * With gdpr false nothing happens. Otherwise the common translations are loaded when a URL is
     * configured, the publisher logo becomes the icon URL, and consentSyncTask runs last.
     */
    suspend fun handleGDPR(gdpr: Boolean) = coroutineScope {
        if (gdpr) {
            val translationsUrl = ChoiceCmpHolder.portalConfig.gdprPortalConfig.translationUrls.common
            // The translations URL may be relative; portalUrl resolves it against the portal.
            if (!translationsUrl.isNullOrEmpty()) ChoiceCmpHolder.translationsRepository.load(apiClient.fetchText(portalUrl(translationsUrl)))
            ChoiceCmpHolder.translationsRepository.iconUrl = ChoiceCmpHolder.portalConfig.gdprPortalConfig.publisherLogo
            consentSyncTask(gdpr)
        }
    }

    suspend fun handleMSPA(config: PortalConfig) {
        // Returns at once unless MSPA applies. The purposes file is fetched from the portal root.
        if (Regulations.MSPA !in viewModel.settings.regulations) return
        val json = JSONObject(apiClient.fetchText(portalUrl("mspa-purposes.json")))
        // The purposes opted out of in a stored US choice start switched off
        val optOuts = ChoiceCmpHolder.provider.get(ConsentStringKey.MSPA_OPT_OUTS).orEmpty().split(",")
        // A null array gives an empty list. Missing fields fall back to optString's empty string
        // and optBoolean's false.
        fun purposes(array: JSONArray?) = (0 until (array?.length() ?: 0)).map { index ->
            val item = array!!.getJSONObject(index)
            MspaPurpose(item.optString("id"), item.optString("name"), MspaText(item.optString("description")), item.optString("id") !in optOuts, item.optBoolean("nonSwitch"))
        }
        // sections stays null when the JSON has no sections array. Each section's purposes are
        // built the same way.
        val sections = json.optJSONArray("sections")?.let { array ->
            (0 until array.length()).map { MspaSection(array.getJSONObject(it).optInt("id"), purposes(array.getJSONObject(it).optJSONArray("purposes"))) }
        }
        // Only purposes and sections are replaced, on a copy of the portal's MSPA config.
        ChoiceCmpHolder.mspaConfig = config.mspaPortalConfig.copy(purposes = purposes(json.optJSONArray("purposes")), sections = sections)
    }

    suspend fun loadCmpList() {
        viewModel.consentViewModelTask()
    }

    suspend fun loadPortalConfigAndInitialize(): PortalConfig? {
        val response = try {
            // For example, packageId "pkg" and pCode "p1" fetch portal-config.json under pkg/p1/
            // on the portal. A ChoiceCmpException returns null and changes nothing; other
            // exceptions propagate.
            apiClient.fetchResponse(portalUrl("$packageId/$pCode/portal-config.json"))
        } catch (e: ChoiceCmpException) {
            return null
        }
        // The parser's result must be a PortalConfig, or the cast throws.
        val config = PortalConfigParser(callback).parse(response.body) as PortalConfig
        // The response timestamp is stored before the config is shared through the holder and the
        // view model.
        config.currentTimeStamp = response.timestamp
        ChoiceCmpHolder.portalConfig = config
        viewModel.applyConfig(config)
        return config
    }

    fun loadDefaultValues(config: PortalConfig) {
        // Stored as 1 when GDPR is among the applicable regulations, else 0.
        ChoiceCmpHolder.provider.put(ConsentStringKey.GDPR_APPLIES, if (Regulations.GDPR in config.applicableRegulations) 1 else 0)
    }

    fun loadCmpInfo(style: ChoiceStyle) {
        this.style = style
    }

    fun showCMP() {
        // From here on, forceDisplayUI shows a dialog instead of remembering the activity.
        loaded = true
        BroadcastSuccessLambda()
    }

    /** Stores a GDPR choice and reports it: the TC string, the Google vendors' and the non-IAB vendors' consents. */
    fun saveGdprChoice(tcModel: TcModel) {
        val config = ChoiceCmpHolder.portalConfig
        // The repository must be ConsentRepositoryImpl, or the cast throws.
        val repository = ChoiceCmpHolder.consentRepository as ConsentRepositoryImpl
        val gdprData = try {
            repository.saveTcModel(tcModel, config, viewModel.cmpState.consentBits.ids)
        } catch (e: IllegalArgumentException) {
            callback?.onCmpError(ChoiceError.ERROR_WHILE_SAVING_CONSENT)
            return
        }
        callback?.onIABVendorConsentGiven(gdprData)
        // The Google additional-consent string is reported only when Google is enabled in the
        // config.
        if (config.gdprPortalConfig.googleEnabled) {
            callback?.onGoogleVendorConsentGiven(ACData(repository.getString(ConsentStringKey.ADDTL_CONSENT)))
        }
        val nonIabVendors = config.gdprPortalConfig.nonIabVendorsInfo.nonIabVendorList
        if (nonIabVendors.isNotEmpty()) {
            // Every listed non-IAB vendor is reported, with false when the TC model has no entry.
            // For example, vendors 5 and 9 with only 5 consented give {5: true, 9: false}.
            callback?.onNonIABVendorConsentGiven(NonIABData(nonIabVendors.associate { it.vendorId to (tcModel.vendorConsents[it.vendorId] ?: false) }))
        }
    }

    fun dialogClosed(regulation: Regulations) {
        // Reports HIDDEN for the regulation whose dialog closed.
        callback?.onCMPUIStatusChanged(DisplayInfo(DisplayStatus.HIDDEN, regulation))
    }
}
