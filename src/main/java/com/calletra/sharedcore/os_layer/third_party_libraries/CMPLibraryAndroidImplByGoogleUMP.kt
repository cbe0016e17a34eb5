/*
 * Connects the CMPLibrary interface to the Google User Messaging Platform. It asks UMP for fresh
 * consent information, shows the consent form when one is needed, and reports the result through
 * CMPEvents. Every UMP call needs an Activity, so the class keeps the last resumed screen from
 * AppLifecycleTracker. When no screen is known yet, a request waits on a VoidEventManager and runs
 * on the next resume. A second event lets privacy-options queries made before the info update
 * finishes wait for its success or failure. Statuses that UMP stored in an earlier session are
 * read from its preferences, so callers can get an answer before the network round trip ends.
 */
package com.calletra.sharedcore.os_layer.third_party_libraries

import android.app.Activity
import android.app.Application
import android.content.Context

import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEventsCallBacks
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.ScreenLifecycleEvent
import com.calletra.sharedcore.domain_layer.config.consentConfig.CMPEvents
import com.calletra.sharedcore.domain_layer.config.consentConfig.IABTCFChecker
import com.calletra.sharedcore.domain_layer.internalToolBox.auxiliarEvents.VoidEventManager
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.consent_config.CMPData
import com.calletra.sharedcore.domain_layer.third_party_libraries.CMPLibrary
import com.calletra.sharedcore.domain_layer.third_party_libraries.R89UserChoiceStatus
import com.calletra.sharedcore.domain_layer.third_party_libraries.R89UserConsentStatus

/**
 * No lock guards the mutable fields below. Lifecycle callbacks, UMP callbacks and public calls all
 * read and write them directly.
 */
class CMPLibraryAndroidImplByGoogleUMP(
    private val appContext: Application,
    private val appLifecycleTracker: AppLifecycleTracker,
    private val iabChecker: IABTCFChecker
    ) : CMPLibrary {

    private var consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(appContext)
    /**
     * onCMPNotOpened is sent at most once per instance, although openUMP can reach
     * callCMPNotOpened twice: once from the stored status and once after the info update.
     */
    private var alreadyCalledCmpNotOpened: Boolean = false
    /**
     * Set on each screen resume and never cleared here, so it may point to a screen that has since
     * paused.
     */
    private var currentActivity: Activity? = null
    /**
     * Set only when a request was parked for lack of an Activity, so a resume with no waiters does
     * nothing.
     */
    private var signalAsSoonAsActivityIsAvailable = false
    /**
     * Set only when a privacy-options query is waiting, so an update result with no waiters fires
     * nothing.
     */
    private var signalAsSoonAsUmpToolsAreAvailableIsResolved = false
    private val currentActivityBecameAvailable = VoidEventManager()
    private val umpToolsAreAvailableResolvedEvent = VoidEventManager()
    /**
     * Set to true by a successful requestConsentInfoUpdate and to false by a failed one. It stays
     * false until openUMP has finished one update.
     */
    private var umpToolsAreAvailable = false

    init {
        appLifecycleTracker.subscribe(object : AppLifecycleEventsCallBacks() {
            override fun screenResumed(event: ScreenLifecycleEvent) {
                // The cast throws ClassCastException if the tracker ever reports a screen object
                // that is not an Activity.
                currentActivity = event.screenObject as Activity
                // Replays any openUMP call or privacy-options form request that was parked while
                // no Activity was known.
                resolveCurrentActivityIsAvailableEvent()
            }
        })
    }

    override fun initializeAndShow(appName: String, cmpData: CMPData, cmpEvents: CMPEvents) {
        // The builder stays open so debug settings can be attached before build() is called
        // further down.
        val params = ConsentRequestParameters.Builder()
            // Geography will be determined automatically by the SDK
        val debugSettings = ConsentDebugSettings.Builder(appContext)
            .addTestDeviceHashedId("56F73E909485EB3FC852BC53FB485CB8")
            .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED)
            .build()
        // With DEBUG_GEOGRAPHY_DISABLED no region is forced, even in debug builds.
        if (R89SDKCommon.isDebug)  {params.setConsentDebugSettings(debugSettings)}
        openUMP(params.build(), cmpEvents)
    }

    private fun openUMP(params: ConsentRequestParameters, cmpEvents: CMPEvents) {
        R89LogUtil.d(TAG,"Open UMP")
        logConsentStatus("BEFORE ACTIVITY CHECK")
        // The status is read before the update so a returning user gets an answer at once. For
        // example, stored OBTAINED with a current TC string sends onCMPNotOpened now, and the
        // later OBTAINED from the update is dropped by the once-only guard.
        val previousInstantConsentStatus = getPreviousInstantConsentStatus()
        if(previousInstantConsentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            // When the checker returns true, the early answer is skipped and the decision waits
            // for the info update.
            if (!iabChecker.isTCStringOutdatedDeleting()) {
                callCMPNotOpened(cmpEvents)
            }
        }
        if(previousInstantConsentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            callCMPNotOpened(cmpEvents)
        }

        // Without an Activity neither the update nor the form can run, so the whole call is
        // replayed on the next screen resume.
        if (currentActivity != null) {
            val activitySelected = currentActivity!!
            // When this is already the UI thread, runOnUiThread runs the block right away instead
            // of posting it.
            activitySelected.runOnUiThread {
                logConsentStatus("BEFORE INFO UPDATE")
                consentInformation.requestConsentInfoUpdate(
                    activitySelected, params,
                    {
                        logConsentStatus("INFO UPDATE SUCCESS")

                        // The flag is set before branching so that waiting privacy-options queries
                        // read the freshly updated requirement status.
                        umpToolsAreAvailable = true
                        resolveUMPToolsAreAvailableEvent()

                        // Consent already obtained or not required: the form is not shown
                        if((consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) ||
                            (consentInformation.consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED)) {
                            callCMPNotOpened(cmpEvents)
                        } else {
                            // When the status is REQUIRED or UNKNOWN but no form is set up, the
                            // caller gets onCMPError instead of onCMPOpened.
                            if (consentInformation.isConsentFormAvailable) {
                                // onCMPOpened is sent before the form loads, so a load failure
                                // reaches onCMPError after onCMPOpened has already gone out.
                                cmpEvents.onCMPOpened()
                                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                    activitySelected
                                ) { formError: FormError? ->
                                    when (formError) {
                                        // A null FormError means the flow ended without error, and
                                        // it is reported as onCMPClosed.
                                        null -> {
                                            logConsentStatus("CONSENT FORM DISMISSED")
                                            cmpEvents.onCMPClosed()
                                        }
                                        else -> {
                                            cmpEvents.onCMPError("consentFormFailure error ->\nerror code:" +
                                                            formError.errorCode + "\nerror message: " + formError.message)
                                        }
                                    }
                                }
                            } else {
                                cmpEvents.onCMPError("UMP Consent Form is not available, please check the logs for more " +
                                        "information")
                            }
                        }
                    },
                    { formError ->
                        umpToolsAreAvailable = false
                        resolveUMPToolsAreAvailableEvent()

                        cmpEvents.onCMPError("consentInfoUpdateFailure error->\n" +
                                "error code:" + formError.errorCode + "\nerror message: " + formError.message)
                    }
                )
                // The update completes asynchronously, so this logs the statuses as they were when
                // the request was sent.
                logConsentStatus("AFTER INFO UPDATE")
            }
        } else {
            R89LogUtil.w(TAG,"Current Activity is null on openUMP(), waiting for next activity to resume")
            // Each call made while no Activity is known adds another subscriber, so two parked
            // calls both replay on the next resume. By then the Activity field is set, so the
            // replay does not park again.
            signalAsSoonAsActivityIsAvailable = true
            currentActivityBecameAvailable.subscribe {
                openUMP(params,cmpEvents)
            }
        }
    }

    override fun shouldDisplayPrivacyOptions(value: (Boolean) -> Unit) {
        // The callback may be invoked twice: first with the stored status, then with the live one.
        shouldDisplayPrivacyOptionsButton(value)
    }

    /**
     * The privacy options form opens only when the requirement status is REQUIRED, and once though
     * the check may answer twice.
     */
    override fun reOpenConsent() {
        // The lambda captures this flag, so the second answer from
        // shouldDisplayPrivacyOptionsButton cannot open a second form.
        var formRequested = false
        shouldDisplayPrivacyOptionsButton { shouldDisplayPrivacyOptions ->
            if (formRequested) return@shouldDisplayPrivacyOptionsButton
            if (shouldDisplayPrivacyOptions) {
                formRequested = true
                umpShowPrivacyOptionsForm(
                    {
                        R89LogUtil.d(TAG,"Privacy Options Form Success")
                    }, { error ->
                        R89LogUtil.e(TAG,error.errorCode.toString() + ": " + error.message)
                    }
                )
            } else {
                // Only logs. If both answers are false, for example stored NOT_REQUIRED and live
                // NOT_REQUIRED, the warning is logged twice.
                R89LogUtil.w(TAG,"Privacy Consent Options are not required, please use " +
                        "the shouldDisplayPrivacyOptions() to hide the button and avoid unnecessary calls")
            }
        }
    }

    override fun resetConsent() {
        // Only the UMP state is cleared; this object's flags keep their current values.
        consentInformation.reset()
    }

    override fun getConsentDataForUrl(): String {
        return ""
    }

    override fun getConsentData(): String {
        return ""
    }

    override fun getUserConsentStatus(): R89UserConsentStatus {
        // A user counts as having made a choice as soon as iabChecker returns a non-empty TC
        // string. The vendor and purpose maps come straight from iabChecker.
        var choiceIndicator = R89UserChoiceStatus.NO_CHOICE
        if(iabChecker.tCString().isNotEmpty()) {
            choiceIndicator = R89UserChoiceStatus.CHOICE_GIVEN
        }
        return R89UserConsentStatus(
            hasUserChoice = choiceIndicator,
            vendors = iabChecker.getVendorConsentMap(),
            purposes = iabChecker.getPurposeConsentMap(),
            tcf = iabChecker.tCString(),
            regulation = "",
            addtlConsent = "",
        )
    }

    override fun getHTMLScriptToAvoidDisplayingCMP(): String {
        return ""
    }

    /**
     * Later calls on the same instance only log a warning and never reach cmpEvents again.
     */
    private fun callCMPNotOpened(cmpEvents: CMPEvents) {
        if(!alreadyCalledCmpNotOpened) {
            alreadyCalledCmpNotOpened = true
            cmpEvents.onCMPNotOpened()
        } else {
            R89LogUtil.w(TAG,"CMP Not Opened was already called, ignoring the call")
        }
    }

    /**
     * Answers up to twice: at once from the stored status, then from the live status once UMP has
     * finished an update. For example, stored REQUIRED and live NOT_REQUIRED after the update give
     * true, then false.
     */
    private fun shouldDisplayPrivacyOptionsButton(value: (Boolean) -> Unit){
        val previousStatus:ConsentInformation.PrivacyOptionsRequirementStatus = getPreviousInstantPrivacyOptionsRequirementsStatus()
        // To avoid lagging the button, instantly return the previous known status
        if(previousStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED ||
            previousStatus == ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED) {
            // A stored UNKNOWN, such as on a first launch, skips this instant answer.
            value(previousStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED)
        }
        // Also report the status returned by UMP, in case it differs from the previous one
        if(umpToolsAreAvailable) {
            value(consentInformation.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED)
        } else {
            R89LogUtil.w(TAG,"UMP Tools are not available on shouldDisplayPrivacyOptions(), waiting for cmp to be finished")
            // Each waiting call adds a subscriber, and all of them answer on the next resolve.
            // Only openUMP's update callbacks resolve this event, so without an openUMP call the
            // queries never answer.
            signalAsSoonAsUmpToolsAreAvailableIsResolved = true
            umpToolsAreAvailableResolvedEvent.subscribe {
                if(umpToolsAreAvailable) {
                    R89LogUtil.d(TAG,"UMP Tools are now available, calling shouldDisplayPrivacyOptionsButton()")
                    value(consentInformation.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED)
                } else {
                    R89LogUtil.e(TAG,"UMP Will not be not available, privacyOptionsRequirementStatus is UNKNOWN so UMP will never show")
                    // Answering false on update failure hides the button instead of leaving the
                    // caller without an answer.
                    value(false)
                }
            }
        }
    }

    /**
     * Follows the same parking rule as openUMP: with no Activity, the request is replayed once on
     * the next resume.
     */
    private fun umpShowPrivacyOptionsForm(
        privacyOptionsSuccess: () -> Unit,
        privacyOptionsFailure: (formError: FormError) -> Unit
    ){
        if (currentActivity != null) {
            val activitySelected = currentActivity!!
            UserMessagingPlatform.showPrivacyOptionsForm(activitySelected) { formError ->
                if (formError != null) {
                    privacyOptionsFailure(formError)
                } else {
                    privacyOptionsSuccess()
                }
            }
        } else {
            R89LogUtil.w(TAG,"Current Activity is null on umpShowPrivacyOptionsForm(), waiting for next activity to resume")
            signalAsSoonAsActivityIsAvailable = true
            currentActivityBecameAvailable.subscribe {
                umpShowPrivacyOptionsForm(privacyOptionsSuccess, privacyOptionsFailure)
            }
        }
    }

    /**
     * Logs both the live values from ConsentInformation and the values stored on disk, so a log
     * shows when the two differ.
     */
    private fun logConsentStatus(topMessage: String) {
        R89LogUtil.d(TAG,"------------------- $topMessage ------------------- ")

        R89LogUtil.d(TAG,"============ Consent status ============")
        when (consentInformation.consentStatus) {
            ConsentInformation.ConsentStatus.UNKNOWN -> R89LogUtil.d(TAG,"Consent status: UNKNOWN")
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> R89LogUtil.d(TAG,"Consent status: NOT_REQUIRED")
            ConsentInformation.ConsentStatus.REQUIRED -> R89LogUtil.d(TAG,"Consent status: REQUIRED")
            ConsentInformation.ConsentStatus.OBTAINED -> R89LogUtil.d(TAG,"Consent status: OBTAINED")
            else -> {
                R89LogUtil.wtf(TAG,"Consent status: NOT " +
                        "consentStatus STATE")
            }
        }

        // The stored value is a plain int read from preferences, so the else branch catches any
        // number that matches no known constant.
        when (getPreviousInstantConsentStatus()) {
            ConsentInformation.ConsentStatus.UNKNOWN -> R89LogUtil.d(TAG,"Instant Consent status: UNKNOWN")
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> R89LogUtil.d(TAG,"Instant Consent status: NOT_REQUIRED")
            ConsentInformation.ConsentStatus.REQUIRED -> R89LogUtil.d(TAG,"Instant Consent status: REQUIRED")
            ConsentInformation.ConsentStatus.OBTAINED -> R89LogUtil.d(TAG,"Instant Consent status: OBTAINED")
            else -> {
                R89LogUtil.wtf(TAG,"Instant Consent status: NOT " +
                        "a consentStatus STATE")
            }
        }

        R89LogUtil.d(TAG,"============ privacy options requirement status ============\n")
        when (consentInformation.privacyOptionsRequirementStatus) {
            ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN -> R89LogUtil.d(TAG,"Privacy Options " +
                    "Requirement status: UNKNOWN")
            ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED -> R89LogUtil.d(TAG,"Privacy Options " +
                    "Requirement status: NOT_REQUIRED")
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED -> R89LogUtil.d(TAG,"Privacy Options " +
                    "Requirement status: REQUIRED")
            else -> {
                R89LogUtil.wtf(TAG,"Privacy Options " +
                        "Requirement status: NOT a privacyOptionsRequirementStatus STATE")
            }
        }

        when (getPreviousInstantPrivacyOptionsRequirementsStatus()) {
            ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN -> R89LogUtil.d(TAG,"Instant Privacy " +
                    "Options Requirement status: UNKNOWN")
            ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED -> R89LogUtil.d(TAG,"Instant Privacy " +
                    "Options Requirement status: NOT_REQUIRED")
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED -> R89LogUtil.d(TAG,"Instant Privacy " +
                    "Options Requirement status: REQUIRED")
            else -> {
                R89LogUtil.wtf(TAG,"Instant Privacy " +
                        "Options Requirement status: NOT a privacyOptionsRequirementStatus STATE")
            }
        }

    }

    /**
     * The flag is cleared before invoking so that a later resume with no waiters does nothing.
     * unSubscribeAll after invoke makes each parked request run only once.
     */
    private fun resolveCurrentActivityIsAvailableEvent(){
        if(signalAsSoonAsActivityIsAvailable) {
            signalAsSoonAsActivityIsAvailable = false
            currentActivityBecameAvailable.invoke()
            currentActivityBecameAvailable.unSubscribeAll()
        }
    }

    /**
     * Every waiting query is answered once from whatever umpToolsAreAvailable holds now, then the
     * subscribers are removed.
     */
    private fun resolveUMPToolsAreAvailableEvent(){
        if(signalAsSoonAsUmpToolsAreAvailableIsResolved) {
            signalAsSoonAsUmpToolsAreAvailableIsResolved = false
            umpToolsAreAvailableResolvedEvent.invoke()
            umpToolsAreAvailableResolvedEvent.unSubscribeAll()
        }
    }

    companion object {
        private const val TAG = "CMP-UMP"
    }

    // Reads the consent status last stored by the UMP SDK in its own preferences
    private fun getPreviousInstantConsentStatus(): Int {
        // Reading the SDK's preferences directly gives the value from the previous session before
        // any new request. It falls back to UNKNOWN on a first launch or when the key is missing.
        val preferences = appContext.getSharedPreferences("__GOOGLE_FUNDING_CHOICE_SDK_INTERNAL__", Context.MODE_PRIVATE)
        return preferences.getInt("consent_status", ConsentInformation.ConsentStatus.UNKNOWN)
    }

    // Reads the privacy options requirement status last stored by the UMP SDK in its own preferences
    private fun getPreviousInstantPrivacyOptionsRequirementsStatus(): ConsentInformation.PrivacyOptionsRequirementStatus {
        val preferences = appContext.getSharedPreferences("__GOOGLE_FUNDING_CHOICE_SDK_INTERNAL__", Context.MODE_PRIVATE)
        // The stored text is matched against each enum constant's toString(). Any other text, a
        // missing key or null maps to UNKNOWN.
        val privacyOptionsRequirementStatusValue: String? = preferences.getString("privacy_options_requirement_status",
            ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN.toString()
        )
        return when (privacyOptionsRequirementStatusValue) {
            ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED.toString() -> {
                ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED
            }

            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED.toString() -> {
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
            }
            else -> {
                ConsentInformation.PrivacyOptionsRequirementStatus.UNKNOWN
            }
        }
    }

}
