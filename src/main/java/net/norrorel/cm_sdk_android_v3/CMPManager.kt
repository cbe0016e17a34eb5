/*
 * Runs consent operations by having a WebViewManager load the consent layer for a use case, and
 * answers consent queries from the last consent the layer reported. That consent is decoded from
 * JSON and kept both in memory and in private preferences, so queries work after a restart without
 * loading the layer. consentReceived replaces it, writes the IAB gdprApplies and TC string keys,
 * and passes the Google consent mode to the Firebase and third-party consent managers. getInstance
 * keeps one manager per application context.
 */
package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.content.Context
import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.net.URL
import kotlin.coroutines.resume

/**
 * The consent SDK's entry point: runs the consent layer's use cases, keeps the last consent the
 * layer sent and answers status queries from it.
 */
class CMPManager private constructor(
    context: Context,
    internal var urlConfig: UrlConfig,
    internal var uiConfig: ConsentLayerUIConfig,
    delegate: CMPManagerDelegate?,
) {
    /**
     * Only the application context is kept; getInstance compares it by identity to decide whether
     * to reuse the instance.
     */
    private val appContext: Context = context.applicationContext
    private val storage = appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    // The app's default preferences, where a TCF consent tool keeps the IAB keys that ad networks read
    private val iabStorage = appContext.getSharedPreferences(appContext.packageName + "_preferences", Context.MODE_PRIVATE)
    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and on the Main dispatcher
     * completions are called on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val webViewManager = WebViewManager(appContext, this).also { it.delegate = delegate }
    /**
     * Restored from the stored message at construction, so queries answer before the layer reports
     * again; null when nothing is stored.
     */
    private var consent: ConsentData? = storage.getString(KEY_CONSENT, null)?.let { decode(it) }

    var activity: Activity? = null
    var onClickLinkCallback: OnClickLinkCallback? = null

    /**
     * Built anew on each read from the current consent. With no consent, every map, list and
     * string is empty and hasUserChoice is CHOICE_DOESNT_EXIST.
     */
    val userStatus: UserConsentStatus
        get() {
            val consent = consent
            return UserConsentStatus(
                hasUserChoice = if (hasUserChoice()) UserChoiceStatus.CHOICE_EXISTS else UserChoiceStatus.CHOICE_DOESNT_EXIST,
                vendors = getAllVendorsIDs().associateWith { getStatusForVendor(it) },
                purposes = getAllPurposesIDs().associateWith { getStatusForPurpose(it) },
                tcf = consent?.tcf.orEmpty(),
                addtlConsent = consent?.addtlConsent.orEmpty(),
                regulation = consent?.regulation.orEmpty(),
            )
        }

    fun setWebView(webView: WebView) = webViewManager.setWebView(webView)

    fun getStatusForPurpose(id: String): ConsentStatus = status(consent?.purposeConsents?.get(id))

    fun getStatusForVendor(id: String): ConsentStatus = status(consent?.vendorConsents?.get(id))

    /**
     * An id missing from the map, or no consent at all, gives CHOICE_DOESNT_EXIST rather than
     * DENIED.
     */
    private fun status(granted: Boolean?): ConsentStatus = when (granted) {
        true -> ConsentStatus.GRANTED
        false -> ConsentStatus.DENIED
        null -> ConsentStatus.CHOICE_DOESNT_EXIST
    }

    /**
     * False without a consent; a received message that omits hasUserChoice decodes to true.
     */
    fun hasUserChoice(): Boolean = consent?.hasUserChoice == true

    fun hasPurposeConsent(id: String): Boolean = getStatusForPurpose(id).toBoolean()

    fun hasVendorConsent(id: String): Boolean = getStatusForVendor(id).toBoolean()

    fun exportCMPInfo(): String = consent?.cmpString.orEmpty()

    fun getAllPurposesIDs(): List<String> = consent?.purposesList.orEmpty().map { it.id.stringValue }

    /**
     * Enabled and disabled split getAllPurposesIDs by hasPurposeConsent, so together they cover
     * every listed id once.
     */
    fun getEnabledPurposesIDs(): List<String> = getAllPurposesIDs().filter { hasPurposeConsent(it) }

    fun getDisabledPurposesIDs(): List<String> = getAllPurposesIDs().filterNot { hasPurposeConsent(it) }

    fun getAllVendorsIDs(): List<String> = consent?.vendorsList.orEmpty().map { it.id.stringValue }

    fun getEnabledVendorsIDs(): List<String> = getAllVendorsIDs().filter { hasVendorConsent(it) }

    fun getDisabledVendorsIDs(): List<String> = getAllVendorsIDs().filterNot { hasVendorConsent(it) }

    /** The consent mode by the serial names of ConsentType and ConsentModeStatus. */
    fun getGoogleConsentModeStatus(): Map<String, String> = consent?.consentmode.orEmpty().entries.associate { (type, status) ->
        ConsentType.serializer().descriptor.getElementName(type.ordinal) to
            ConsentModeStatus.serializer().descriptor.getElementName(status.ordinal)
    }

    fun checkWithServerAndOpenIfNecessary(completion: (Result<Unit>) -> Unit) = checkAndOpen(false, completion)

    /**
     * The settings flag is sent as the string "true" or "false".
     */
    fun checkAndOpen(jumpToSettings: Boolean, completion: (Result<Unit>) -> Unit) =
        webViewManager.load(UseCase.CHECK_CONSENT, mapOf("settings" to jumpToSettings.toString()), completion)

    /**
     * Suspending form of the callback version above, resuming with the Result passed to its
     * completion.
     */
    suspend fun checkAndOpen(jumpToSettings: Boolean = false): Result<Unit> = suspendCancellableCoroutine { continuation ->
        checkAndOpen(jumpToSettings) { continuation.resume(it) }
    }

    fun openConsentLayer(completion: (Result<Unit>) -> Unit) = forceOpen(false, completion)

    fun forceOpen(jumpToSettings: Boolean = false, completion: (Result<Unit>) -> Unit) =
        webViewManager.load(UseCase.OPEN_CONSENT, mapOf("settings" to jumpToSettings.toString()), completion)

    /** Asks the layer's server whether the layer would open, without opening it. */
    fun checkIfConsentIsRequired(completion: (Boolean) -> Unit) {
        // Started on the main scope; only the network read is moved to IO.
        scope.launch {
            val url = webViewManager.buildUrl(WebViewManager.DATA_PATH, UseCase.PERFORM_DRY_CHECK_CONSENT, emptyMap())
            val required = withContext(Dispatchers.IO) {
                // A failed fetch or parse, or a missing or non-boolean "open" field, gives null
                // instead of throwing.
                runCatching { Json.parseToJsonElement(URL(url).readText()).jsonObject["open"]?.jsonPrimitive?.boolean }.getOrNull()
            }
            // Falls back on local state, so with no answer the layer counts as required exactly
            // when no user choice is stored.
            completion(required ?: !hasUserChoice())
        }
    }

    fun importCMPInfo(cmpString: String, completion: (Result<Unit>) -> Unit) =
        webViewManager.load(UseCase.IMPORT_CONSENT, mapOf("import" to cmpString), completion)

    /**
     * Ids are sent as one comma-joined parameter, e.g. ["s1","s2"] gives "s1,s2" and an empty list
     * gives "".
     */
    fun acceptVendors(vendors: List<String>, completion: (Result<Unit>) -> Unit) =
        webViewManager.load(UseCase.ENABLE_CONSENT_VENDORS, mapOf("vendors" to vendors.joinToString(",")), completion)

    fun rejectVendors(vendors: List<String>, completion: (Result<Unit>) -> Unit) =
        webViewManager.load(UseCase.DISABLE_CONSENT_VENDORS, mapOf("vendors" to vendors.joinToString(",")), completion)

    fun acceptPurposes(purposes: List<String>, updateVendors: Boolean, completion: (Result<Unit>) -> Unit) =
        webViewManager.load(UseCase.ENABLE_CONSENT_PURPOSES, purposeParams(purposes, updateVendors), completion)

    fun rejectPurposes(purposes: List<String>, updateVendors: Boolean, completion: (Result<Unit>) -> Unit) =
        webViewManager.load(UseCase.DISABLE_CONSENT_PURPOSES, purposeParams(purposes, updateVendors), completion)

    /**
     * For example, ["c51","c52"] with true gives purposes "c51,c52" and updateVendors "true".
     */
    private fun purposeParams(purposes: List<String>, updateVendors: Boolean) =
        mapOf("purposes" to purposes.joinToString(","), "updateVendors" to updateVendors.toString())

    fun acceptAll(completion: (Result<Unit>) -> Unit) = webViewManager.load(UseCase.ACCEPT_ALL_CONSENT, emptyMap(), completion)

    fun rejectAll(completion: (Result<Unit>) -> Unit) = webViewManager.load(UseCase.REJECT_ALL_CONSENT, emptyMap(), completion)

    /**
     * Clears the in-memory consent, the stored message and both IAB keys; afterwards every status
     * query reports no choice until the layer sends a new consent.
     */
    fun resetConsentManagementData() {
        consent = null
        storage.edit().remove(KEY_CONSENT).apply()
        iabStorage.edit().remove(KEY_GDPR_APPLIES).remove(KEY_TC_STRING).apply()
    }

    fun onApplicationPause() = webViewManager.stopMonitoring()

    fun onApplicationResume() = webViewManager.startMonitoring()

    /**
     * The layer is closed before the WebView is released, and the activity reference is dropped
     * last.
     */
    fun onActivityDestroyed() {
        webViewManager.closeLayer()
        webViewManager.releaseWebView(activity)
        activity = null
    }

    /** Stores a consent message of the layer and its IAB keys, and hands its consent mode on. */
    internal fun consentReceived(message: String): ConsentData {
        // Decoding comes first, so a message that fails to decode throws before anything is stored
        // or replaced.
        val received = decode(message)
        consent = received
        storage.edit().putString(KEY_CONSENT, message).apply()
        // gdprApplies is 1 only when the regulation is exactly "GDPR"; any other value, including
        // empty, writes 0.
        val iabKeys = iabStorage.edit().putInt(KEY_GDPR_APPLIES, if (received.regulation == "GDPR") 1 else 0)
        // An empty TC string removes the key, so no string from an earlier consent is left behind.
        if (received.tcf.isNotEmpty()) iabKeys.putString(KEY_TC_STRING, received.tcf) else iabKeys.remove(KEY_TC_STRING)
        iabKeys.apply()
        // Read after consent is assigned, so it reflects the message just received.
        val consentMode = getGoogleConsentModeStatus()
        FirebaseConsentManager.setFirebaseAnalyticsConsent(appContext, consentMode)
        ThirdPartyConsentManager.setAllThirdPartyConsent(appContext, consentMode)
        return received
    }

    /**
     * With ignoreUnknownKeys, extra fields are skipped and fields with defaults may be absent, but
     * cmpString has no default and must be present.
     */
    private fun decode(message: String): ConsentData = json.decodeFromString(ConsentData.serializer(), message)

    /**
     * Keeps the stored consent and the existing WebView manager, and swaps only the configs and
     * the delegate.
     */
    private fun update(urlConfig: UrlConfig, uiConfig: ConsentLayerUIConfig, delegate: CMPManagerDelegate?) = apply {
        this.urlConfig = urlConfig
        this.uiConfig = uiConfig
        webViewManager.delegate = delegate
    }

    companion object {
        private const val PREFERENCES = "norrorel_cmp"
        private const val KEY_CONSENT = "consent"
        private const val KEY_GDPR_APPLIES = "IABTCF_gdprApplies"
        private const val KEY_TC_STRING = "IABTCF_TCString"
        private val json = Json { ignoreUnknownKeys = true }
        /**
         * Held in the companion, so getInstance reuses it for as long as the application context
         * stays the same.
         */
        private var instance: CMPManager? = null

        /** One manager per application; a later call takes the new configs and delegate. */
        fun getInstance(
            context: Context,
            urlConfig: UrlConfig,
            webViewConfig: ConsentLayerUIConfig,
            delegate: CMPManagerDelegate?,
        ): CMPManager = instance?.takeIf { it.appContext === context.applicationContext }
            ?.update(urlConfig, webViewConfig, delegate)
            ?: CMPManager(context, urlConfig, webViewConfig, delegate).also { instance = it }
    }
}

/** A consent as the consent layer sends it. */
@Serializable
internal data class ConsentData(
    val cmpString: String,
    val hasUserChoice: Boolean = true,
    val regulation: String = "",
    val tcf: String = "",
    val addtlConsent: String = "",
    val vendorsList: List<Vendor> = emptyList(),
    val purposesList: List<Purpose> = emptyList(),
    val vendorConsents: Map<String, Boolean> = emptyMap(),
    val purposeConsents: Map<String, Boolean> = emptyMap(),
    @Serializable(with = ConsentModeMapSerializer::class)
    val consentmode: Map<ConsentType, ConsentModeStatus> = emptyMap(),
) {
    /**
     * Only these four fields are included; lists, consent mode and the TCF strings are left out.
     */
    fun toMap(): Map<String, Any> = mapOf(
        "cmpString" to cmpString,
        "regulation" to regulation,
        "vendorConsents" to vendorConsents,
        "purposeConsents" to purposeConsents,
    )
}
