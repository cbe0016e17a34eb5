/*
 * Wraps the ChoiceCmp consent SDK in a process-wide singleton that starts the consent flow, tracks
 * its progress in an immutable State snapshot and reports every change. initialize must run first:
 * it starts the SDK and arms a load timeout. Display requests that arrive before the SDK reports
 * loading are parked and replayed from onCmpLoaded. SDK callbacks fold consent outcomes into State
 * under stateLock. Changes then go to Listener (each state change) and EventListener (UI shown,
 * flow completed), both delivered on the main thread.
 */
package com.velmelor.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.inmobi.cmp.ChoiceCmp
import com.inmobi.cmp.ChoiceCmpCallback
import com.inmobi.cmp.core.model.ACData
import com.inmobi.cmp.core.model.GDPRData
import com.inmobi.cmp.core.model.gbc.GoogleBasicConsents
import com.inmobi.cmp.core.model.mspa.USRegulationData
import com.inmobi.cmp.model.ActionButton
import com.inmobi.cmp.model.ChoiceError
import com.inmobi.cmp.model.DisplayInfo
import com.inmobi.cmp.model.NonIABData
import com.inmobi.cmp.model.PingReturn
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet

object AppCmpManager : ChoiceCmpCallback {
    interface Listener {
        fun onStateChanged(state: State)
    }

    /**
     * Never mutated in place; updateState swaps in a copy, so a listener always holds one
     * consistent snapshot. flowResolved means consent no longer needs asking;
     * canProceedWithoutTcString means the app may continue with an empty tcString.
     */
    data class State(
        val initialized: Boolean = false,
        val ready: Boolean = false,
        val flowResolved: Boolean = false,
        val tcString: String = "",
        val canProceedWithoutTcString: Boolean = false,
        val lastError: String? = null
    )

    private const val LOG_TAG = "AppCmpManager"
    private const val LOAD_TIMEOUT_MS = 15_000L
    private val listeners = CopyOnWriteArraySet<Listener>()
    private val eventListeners = CopyOnWriteArraySet<EventListener>()
    /**
     * Guards only reads and writes of state; the pending-display fields and uiShownThisSession are
     * handled outside it.
     */
    private val stateLock = Any()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Volatile because requestConsent reads it without taking the monitor that initialize holds.
     */
    @Volatile
    private var initialized = false
    private var application: Application? = null
    private var packageId: String? = null
    private var pCode: String? = null
    private var state = State()
    /**
     * Weak so a queued request does not keep a closed activity in memory; only the latest queued
     * request is kept.
     */
    private var pendingDisplayActivity: WeakReference<Activity>? = null
    private var pendingDisplayForce = false
    /**
     * Set once the SDK reports a non-hidden UI and not reset by any code here; from then on it
     * blocks non-forced display requests.
     */
    private var uiShownThisSession = false

    /**
     * Runs on the main thread 15000 ms after startChoice unless onCmpLoaded or a failed start
     * removed it. It drops any queued display and records CMP_LOAD_TIMEOUT, but leaves ready
     * false.
     */
    private val loadTimeoutRunnable = Runnable {
        if (initialized && !currentState().ready) {
            pendingDisplayActivity = null
            pendingDisplayForce = false
            updateState { it.copy(lastError = "CMP_LOAD_TIMEOUT") }
            Log.e(LOG_TAG, "CMP did not finish loading within ${LOAD_TIMEOUT_MS}ms")
        }
    }

    /**
     * Synchronized so two concurrent calls cannot both start the SDK; a second call is ignored
     * even with other ids. initialized is set before startChoice and rolled back on an exception,
     * so a later call can retry.
     */
    @Synchronized
    fun initialize(application: Application, packageId: String, pCode: String) {
        if (initialized) {
            Log.d(LOG_TAG, "initialize skipped; already initialized packageId=${this.packageId}")
            return
        }
        this.application = application
        this.packageId = packageId
        this.pCode = pCode
        initialized = true
        updateState { it.copy(initialized = true) }
        Log.d(LOG_TAG, "initialize packageId=$packageId pCode=${redact(pCode)}")

        try {
            ChoiceCmp.startChoice(application, packageId, pCode, this)
            Log.d(LOG_TAG, "startChoice sdkVersion=${ChoiceCmp.getSDKVersion()}")
            mainHandler.postDelayed(loadTimeoutRunnable, LOAD_TIMEOUT_MS)
        } catch (exception: Exception) {
            mainHandler.removeCallbacks(loadTimeoutRunnable)
            initialized = false
            updateState {
                it.copy(
                    initialized = false,
                    ready = false,
                    lastError = exception.message ?: exception.javaClass.simpleName
                )
            }
            Log.e(
                LOG_TAG,
                "startChoice failed packageId=$packageId pCode=${redact(pCode)}",
                exception
            )
        }
    }

    /**
     * Delivers the current snapshot at once, so a new listener does not wait for the next change.
     */
    fun addListener(listener: Listener) {
        listeners.add(listener)
        dispatchOnMain { listener.onStateChanged(currentState()) }
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun addEventListener(listener: EventListener) {
        eventListeners.add(listener)
    }

    fun removeEventListener(listener: EventListener) {
        eventListeners.remove(listener)
    }

    fun currentState(): State = synchronized(stateLock) { state }

    /**
     * Returns true when the UI was requested or queued; false before initialize, when the request
     * is skipped, or when forceDisplayUI throws. Example: force=false with flowResolved=true
     * returns false without touching the SDK. While not ready, a new request overwrites any
     * earlier queued one.
     */
    fun requestConsent(activity: Activity, force: Boolean = false): Boolean {
        if (!initialized) {
            Log.w(LOG_TAG, "requestConsent before initialize")
            return false
        }
        val currentState = currentState()
        if (shouldSkipNonForcedDisplay(currentState, force)) {
            Log.d(LOG_TAG, "forceDisplayUI skipped; CMP already shown or resolved")
            return false
        }
        if (!currentState.ready) {
            pendingDisplayActivity = WeakReference(activity)
            pendingDisplayForce = force
            Log.d(LOG_TAG, "forceDisplayUI queued until CMP is loaded")
            return true
        }
        return try {
            ChoiceCmp.forceDisplayUI(activity)
            Log.d(LOG_TAG, "forceDisplayUI requested")
            true
        } catch (exception: Exception) {
            updateState {
                it.copy(lastError = exception.message ?: exception.javaClass.simpleName)
            }
            Log.e(LOG_TAG, "forceDisplayUI failed", exception)
            false
        }
    }

    /**
     * Forcing bypasses the flowResolved and uiShownThisSession checks, so this opens the UI even
     * after consent was settled.
     */
    fun showPrivacyOptions(activity: Activity): Boolean {
        return requestConsent(activity, force = true)
    }

    fun isReady(): Boolean = currentState().ready

    /**
     * The transform runs inside the lock, so concurrent updates cannot overwrite each other.
     * Listeners are notified outside it, with the snapshot taken inside, and each gets its own
     * dispatch.
     */
    private fun updateState(transform: (State) -> State) {
        val updatedState = synchronized(stateLock) {
            state = transform(state)
            state
        }
        listeners.forEach { listener ->
            dispatchOnMain { listener.onStateChanged(updatedState) }
        }
    }

    // Returns the first String found through a no-argument getter of one of the given properties,
    // or null when none is found or the value is blank.
    private fun extractStringProperty(source: Any, propertyNames: List<String>): String? {
        val methods = source.javaClass.methods
        val value = propertyNames.asSequence()
            .mapNotNull { propertyName ->
                val getterName = "get" + propertyName.replaceFirstChar { it.uppercase(Locale.ROOT) }
                // For "tcString" the getter looked up is "getTcString"; the first public
                // zero-argument method with that name is used.
                val method: Method = methods.firstOrNull {
                    it.name == getterName && it.parameterCount == 0
                } ?: return@mapNotNull null
                // A non-String result or a thrown exception yields null and moves on to the next
                // name. The first non-null value ends the search, so a blank first value returns
                // null even if a later property holds text.
                runCatching { method.invoke(source) as? String }
                    .onFailure { exception ->
                        Log.w(
                            LOG_TAG,
                            "extractStringProperty failed getter=$getterName source=${source.javaClass.simpleName}",
                            exception
                        )
                    }
                    .getOrNull()
            }
            .firstOrNull()
        return value?.takeIf { it.isNotBlank() }
    }

    /**
     * On the main thread the block runs inline before this returns; from any other thread it is
     * posted and runs later.
     */
    private fun dispatchOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }

    /**
     * Example: "abcdef12" becomes "****ef12"; a value of four or fewer characters becomes "****".
     */
    private fun redact(value: String): String {
        return if (value.length <= 4) "****" else "****${value.takeLast(4)}"
    }

    /**
     * Only non-forced requests are ever skipped; force=true always passes.
     */
    private fun shouldSkipNonForcedDisplay(state: State, force: Boolean): Boolean {
        return !force && (state.flowResolved || uiShownThisSession)
    }

    /**
     * The queue is cleared before the checks, so a queued request replays at most once. The skip
     * check is repeated because onCmpLoaded may have just resolved the flow.
     */
    private fun flushPendingDisplayRequest() {
        val activity = pendingDisplayActivity?.get()
        val force = pendingDisplayForce
        pendingDisplayActivity = null
        pendingDisplayForce = false
        if (shouldSkipNonForcedDisplay(currentState(), force)) {
            Log.d(LOG_TAG, "queued forceDisplayUI skipped; CMP already shown or resolved")
            return
        }
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return
        }
        // Posted so requestConsent runs after the SDK callback returns, when ready is already true
        // and the request goes straight to forceDisplayUI.
        mainHandler.post { requestConsent(activity, force) }
    }

    /**
     * Cancels the timeout first. ready becomes true even when reading the GDPR data fails, in
     * which case tcString stays empty.
     */
    override fun onCmpLoaded(info: PingReturn) {
        mainHandler.removeCallbacks(loadTimeoutRunnable)
        val gdprData = runCatching { ChoiceCmp.getGDPRData() }
            .onFailure { exception ->
                Log.w(LOG_TAG, "getGDPRData failed after CMP load", exception)
            }
            .getOrNull()
        val tcString = gdprData?.let {
            extractStringProperty(it, listOf("tcString", "consentString"))
        }.orEmpty()
        // A US choice of an earlier start is stored as the US privacy string (IAB's key in the default preferences)
        val usChoiceStored = !application?.let {
            it.getSharedPreferences(it.packageName + "_preferences", Context.MODE_PRIVATE).getString("IABUSPrivacy_String", null)
        }.isNullOrEmpty()
        // Example: gdprApplies=false with usRegulationApplies=null gives true. gdprApplies=false
        // with usRegulationApplies=true and no stored US string gives false. gdprApplies=null
        // always gives false.
        val canProceedWithoutTcString =
            info.gdprApplies == false && (info.usRegulationApplies != true || usChoiceStored)
        val ready = true
        updateState {
            it.copy(
                ready = ready,
                // Resolved once a tcString exists, or GDPR does not apply and US regulations don't or their choice is stored.
                flowResolved = tcString.isNotEmpty() || canProceedWithoutTcString,
                tcString = tcString,
                canProceedWithoutTcString = canProceedWithoutTcString,
                lastError = null
            )
        }
        Log.d(
            LOG_TAG,
            "onCmpLoaded cmpLoaded=${info.cmpLoaded} cmpStatus=${info.cmpStatus} " +
                "displayStatus=${info.displayStatus} gdprApplies=${info.gdprApplies} " +
                "usRegulationApplies=${info.usRegulationApplies} tcStringPresent=${tcString.isNotEmpty()}"
        )
        flushPendingDisplayRequest()
    }

    override fun onCMPUIStatusChanged(status: DisplayInfo) {
        // Any display status whose text lacks "HIDDEN" counts as shown; the event is forwarded
        // whatever the status.
        if (!status.displayStatus.toString().contains("HIDDEN", ignoreCase = true)) {
            uiShownThisSession = true
        }
        eventListeners.forEach { listener -> dispatchOnMain { listener.onCmpShown(status) } }
        Log.d(LOG_TAG, "onCMPUIStatusChanged status=$status")
    }

    /**
     * An empty tcString still resolves the flow; the empty case is both canProceedWithoutTcString
     * and the partialConsent flag sent to event listeners.
     */
    override fun onIABVendorConsentGiven(gdprData: GDPRData) {
        val tcString = extractStringProperty(gdprData, listOf("tcString", "consentString")).orEmpty()
        updateState {
            it.copy(
                ready = true,
                flowResolved = true,
                tcString = tcString,
                canProceedWithoutTcString = tcString.isEmpty(),
                lastError = null
            )
        }
        eventListeners.forEach { listener ->
            dispatchOnMain { listener.onCmpCompleted("iab", tcString.isEmpty()) }
        }
        Log.d(LOG_TAG, "onIABVendorConsentGiven")
    }

    /**
     * No tcString is read here; the existing tcString is kept and partialConsent is always
     * reported as true.
     */
    override fun onNonIABVendorConsentGiven(nonIABData: NonIABData) {
        updateState {
            it.copy(
                ready = true,
                flowResolved = true,
                canProceedWithoutTcString = true,
                lastError = null
            )
        }
        eventListeners.forEach { listener ->
            dispatchOnMain { listener.onCmpCompleted("non_iab", true) }
        }
        Log.d(LOG_TAG, "onNonIABVendorConsentGiven")
    }

    override fun onCmpError(error: ChoiceError) {
        // MISSING_INITIALIZATION before load is ignored so a start-up race does not record an
        // error. Any other error sets ready false, which makes later requestConsent calls queue
        // again; the load timeout is not cancelled here.
        if (error == ChoiceError.MISSING_INITIALIZATION && !currentState().ready) {
            Log.w(LOG_TAG, "onCmpError ignored while CMP is still loading: $error")
            return
        }
        updateState {
            it.copy(
                ready = false,
                lastError = error.toString()
            )
        }
        val safePackageId = packageId
        val safePCode = pCode
        Log.e(
            LOG_TAG,
            "onCmpError error=$error packageId=$safePackageId pCode=${safePCode?.let(::redact)}"
        )
    }

    /**
     * Only logged; Google consent does not change State or notify listeners.
     */
    override fun onGoogleVendorConsentGiven(acData: ACData) {
        Log.d(LOG_TAG, "onGoogleVendorConsentGiven")
    }

    /**
     * The consent string itself is not stored; only its length is logged.
     */
    override fun onCCPAConsentGiven(consentString: String) {
        updateState {
            it.copy(
                ready = true,
                flowResolved = true,
                canProceedWithoutTcString = true,
                lastError = null
            )
        }
        eventListeners.forEach { listener ->
            dispatchOnMain { listener.onCmpCompleted("ccpa", false) }
        }
        Log.d(LOG_TAG, "onCCPAConsentGiven length=${consentString.length}")
    }

    override fun onGoogleBasicConsentChange(consents: GoogleBasicConsents) {
        Log.d(LOG_TAG, "onGoogleBasicConsentChange")
    }

    override fun onReceiveUSRegulationsConsent(usRegulationData: USRegulationData) {
        updateState {
            it.copy(
                ready = true,
                flowResolved = true,
                canProceedWithoutTcString = true,
                lastError = null
            )
        }
        eventListeners.forEach { listener ->
            dispatchOnMain { listener.onCmpCompleted("us_regulations", false) }
        }
        Log.d(LOG_TAG, "onReceiveUSRegulationsConsent")
    }

    /**
     * Treated as a resolved flow with partial consent.
     */
    override fun onUserMovedToOtherState() {
        updateState {
            it.copy(
                ready = true,
                flowResolved = true,
                canProceedWithoutTcString = true,
                lastError = null
            )
        }
        eventListeners.forEach { listener ->
            dispatchOnMain { listener.onCmpCompleted("other_state", true) }
        }
        Log.d(LOG_TAG, "onUserMovedToOtherState")
    }

    override fun onActionButtonClicked(actionButton: ActionButton) {
        Log.d(LOG_TAG, "onActionButtonClicked button=$actionButton")
    }

    /**
     * completionType values sent from this object are "iab", "non_iab", "ccpa", "us_regulations"
     * and "other_state".
     */
    interface EventListener {
        fun onCmpShown(status: DisplayInfo)
        fun onCmpCompleted(completionType: String, partialConsent: Boolean)
    }
}
