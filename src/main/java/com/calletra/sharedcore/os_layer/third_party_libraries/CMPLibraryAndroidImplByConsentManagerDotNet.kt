/*
 * Connects a third-party consent-management SDK to the CMPLibrary interface. Lifecycle callbacks
 * track the latest resumed activity and forward pause, resume and destroy events to the SDK
 * manager, but only for activities whose class matches the one the consent layer was attached to.
 * initializeAndShow waits for a resumed activity, then builds the manager on the main dispatcher.
 * The inner delegate records SDK callbacks and turns them into CMPEvents notifications when a
 * check or forced open finishes. Two Jobs gate the work: one completes on the first resume, the
 * other once the manager exists, and getters return empty values until then.
 */
package com.calletra.sharedcore.os_layer.third_party_libraries

import android.app.Activity
import android.app.Application

import com.calletra.sharedcore.R

import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEventsCallBacks
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.ScreenLifecycleEvent
import com.calletra.sharedcore.domain_layer.config.consentConfig.CMPEvents
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.consent_config.CMPData
import com.calletra.sharedcore.domain_layer.third_party_libraries.CMPLibrary
import com.calletra.sharedcore.domain_layer.third_party_libraries.R89ConsentStatus
import com.calletra.sharedcore.domain_layer.third_party_libraries.R89UserChoiceStatus
import com.calletra.sharedcore.domain_layer.third_party_libraries.R89UserConsentStatus

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import net.norrorel.cm_sdk_android_v3.CMPManager
import net.norrorel.cm_sdk_android_v3.CMPManagerDelegate
import net.norrorel.cm_sdk_android_v3.ConsentLayerUIConfig
import net.norrorel.cm_sdk_android_v3.ConsentStatus
import net.norrorel.cm_sdk_android_v3.UrlConfig
import net.norrorel.cm_sdk_android_v3.UserChoiceStatus

/**
 * Each instance subscribes to the tracker in init, so lifecycle tracking starts at construction,
 * before initializeAndShow is called.
 */
internal class CMPLibraryAndroidImplByConsentManagerDotNet(
    appLifecycleTracker: AppLifecycleTracker,
    private val appContext: Application,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
) : CMPLibrary {

    /**
     * Null until initializeAndShow builds it, so every ?. call on it does nothing before then.
     */
    private var cmpManagerInstance: CMPManager? = null
    /**
     * Cleared only when this exact instance is destroyed; compared by identity.
     */
    private var lastResumedActivity: Activity? = null
    /**
     * Created in initializeAndShow and reused by reOpenConsent, so both flows report through the
     * same CMPEvents.
     */
    private var cmpLifecycleEventsFixer: CMPLifecycleEventsFixer? = null
    /**
     * Completed right after cmpManagerInstance is assigned. The synchronous getters check
     * isCompleted and reOpenConsent joins it. Completing an already completed Job just returns
     * false, so a second initializeAndShow does not throw.
     */
    private var managerInitializationJob = Job()
    /**
     * Completed by the first screenResumed; later resumes take the else branch instead.
     */
    private var lastResumedActivityJob = Job()
    /**
     * Qualified class name of the activity the layer is attached to. Events are matched by class,
     * not instance, and setting this to null stops all forwarding.
     */
    private var starterActivityName: String? = null

    init {
        appLifecycleTracker.subscribe(object : AppLifecycleEventsCallBacks() {
            override fun screenResumed(event: ScreenLifecycleEvent) {
                // A screenObject that is not an Activity throws ClassCastException here.
                val resumedActivity = event.screenObject as Activity
                this@CMPLibraryAndroidImplByConsentManagerDotNet.lastResumedActivity = resumedActivity

                // The first resume only opens the gate and never reaches onApplicationResume. For
                // example, if MainActivity starts the layer and the user returns to it later,
                // onApplicationResume is forwarded.
                if (!lastResumedActivityJob.isCompleted) {
                    lastResumedActivityJob.complete()
                } else if (starterActivityName == resumedActivity::class.qualifiedName) {
                    cmpManagerInstance?.onApplicationResume()
                }
            }

            override fun screenPaused(event: ScreenLifecycleEvent) {
                super.screenPaused(event)
                if (starterActivityName == event.screenObject::class.qualifiedName) {
                    cmpManagerInstance?.onApplicationPause()
                }
            }

            override fun screenDestroyed(event: ScreenLifecycleEvent) {
                super.screenDestroyed(event)
                // Identity check, so destroying another instance of the same class keeps the
                // tracked activity.
                if (lastResumedActivity === event.screenObject) {
                    lastResumedActivity = null
                }
                // Forwarded for any instance of the starter class, unlike the identity check
                // above.
                if (starterActivityName == event.screenObject::class.qualifiedName) {
                    cmpManagerInstance?.onActivityDestroyed()
                }
            }

        })
    }

    /**
     * Everything runs on Main. The callback passes the SDK's Result to the delegate, and a failure
     * without a message is reported with an empty string.
     */
    override fun initializeAndShow(appName: String, cmpData: CMPData, cmpEvents: CMPEvents) {
        scope.launch(Dispatchers.Main) {
            // The consent layer needs a resumed activity to attach to
            if (lastResumedActivity == null) {
                R89LogUtil.w(TAG, "Current Activity is null on initializeAndShow(), waiting for next activity to resume")
            }
            lastResumedActivityJob.join()
            // The activity may be destroyed between the resume and this line. In that case the
            // coroutine ends silently and managerInitializationJob stays incomplete, so a pending
            // reOpenConsent keeps waiting.
            val activity = lastResumedActivity ?: return@launch

            val fixer = createCMPLifecycleEventsFixer(cmpEvents)
            cmpLifecycleEventsFixer = fixer

            val manager = CMPManager.getInstance(
                context = appContext,
                urlConfig = UrlConfig(
                    // The publisher config's validation makes sure the code id is there for this library
                    id = cmpData.cmpCodeId!!,
                    // The consent layer's server (setting r89_cmp_layer_domain, values/strings_sdk.xml)
                    domain = appContext.getString(R.string.r89_cmp_layer_domain),
                    language = cmpData.language,
                    appName = appName
                ),
                webViewConfig = ConsentLayerUIConfig(cornerRadius = 10f, isCancelable = false),
                delegate = fixer
            )
            cmpManagerInstance = manager
            // Set before the manager gets its activity, so lifecycle forwarding follows the
            // activity the layer is shown on.
            starterActivityName = activity::class.qualifiedName
            manager.activity = activity
            // Completed only after the manager is stored, so a getter that sees the job completed
            // also finds cmpManagerInstance set.
            managerInitializationJob.complete()

            // Cleared before the check so flags and events from an earlier run cannot decide this
            // run's notification.
            fixer.resetState()
            manager.checkWithServerAndOpenIfNecessary { result ->
                if (result.isSuccess) {
                    fixer.setResultSuccess()
                }
                result.exceptionOrNull()?.let { exception ->
                    fixer.setResultFailed(exception.message ?: "")
                }
            }
        }
    }

    override fun shouldDisplayPrivacyOptions(value: (Boolean) -> Unit) {
        // Always reports true, whatever the initialization or consent state.
        value(true)
    }

    override fun resetConsent() {
        // Synchronous, so before initialization it returns without waiting and without effect.
        if (!managerInitializationJob.isCompleted) {
            R89LogUtil.d(TAG, "Privacy options are not initialized while calling resetConsent().")
            return
        }
        R89LogUtil.i(TAG, "resetConsent")
        cmpManagerInstance?.resetConsentManagementData()
    }

    override fun reOpenConsent() {
        scope.launch(Dispatchers.Main) {
            if (!managerInitializationJob.isCompleted) {
                R89LogUtil.d(TAG, "Privacy options are not initialized while calling reOpenConsent(), waiting for initialization to complete.")
                managerInitializationJob.join()
            }

            // The layer opens on the latest resumed activity, which may differ from the one used
            // at initialization.
            val lastActivityInstance = lastResumedActivity ?: run {
                R89LogUtil.e(TAG, "Privacy options form failure: Current activity instance is null.")
                return@launch
            }

            // Rebinding the starter class moves lifecycle forwarding to the activity the layer now
            // opens on.
            starterActivityName = lastActivityInstance::class.qualifiedName
            cmpManagerInstance?.activity = lastActivityInstance
            R89LogUtil.d("test", "CMP Re-open")

            // Without this reset, isShowing or isFailureNotified left over from the previous run
            // could suppress this run's notifications.
            cmpLifecycleEventsFixer?.resetState()
            cmpManagerInstance?.forceOpen { result ->
                if (result.isSuccess) {
                    R89LogUtil.d(TAG, "Privacy options form success")
                    cmpLifecycleEventsFixer?.setResultSuccess()
                }

                result.exceptionOrNull()?.let { exception ->
                    val exceptionMessage = exception.localizedMessage ?: exception.message
                    R89LogUtil.e(TAG, "Privacy options form failure: $exceptionMessage")
                    cmpLifecycleEventsFixer?.setResultFailed(
                        exception.message ?: ""
                    )
                }
            }
        }
    }

    /**
     * An export of "abc" gives "#cmpimport=abc". An empty export still gives "#cmpimport=", but
     * before initialization the result is "".
     */
    override fun getConsentDataForUrl() = if (managerInitializationJob.isCompleted) {
        "#cmpimport=${getConsentData()}"
    } else {
        R89LogUtil.d(TAG, "Privacy options are not initialized while calling getConsentDataForUrl().")
        ""
    }

    override fun getConsentData(): String {
        if (!managerInitializationJob.isCompleted) {
            R89LogUtil.d(TAG, "Privacy options are not initialized while calling getConsentData().")
            return ""
        }

        // A null manager or a null export both become "".
        val cmpString = cmpManagerInstance?.exportCMPInfo().orEmpty()
        val isEmpty = if (cmpString.isEmpty()) "Yes" else "No"
        R89LogUtil.i(TAG, "cmpString: $cmpString \n is empty: $isEmpty")
        return cmpString
    }

    override fun getUserConsentStatus(): R89UserConsentStatus {
        // Each when covers every SDK enum constant, so the enums map one-to-one.
        return cmpManagerInstance?.userStatus?.let { status ->
            R89UserConsentStatus(
                hasUserChoice = when (status.hasUserChoice) {
                    UserChoiceStatus.CHOICE_EXISTS -> R89UserChoiceStatus.CHOICE_GIVEN
                    UserChoiceStatus.CHOICE_DOESNT_EXIST -> R89UserChoiceStatus.NO_CHOICE
                },
                vendors = status.vendors.mapValues { (_, value) ->
                    when (value) {
                        ConsentStatus.GRANTED -> R89ConsentStatus.GRANTED
                        ConsentStatus.DENIED -> R89ConsentStatus.DENIED
                        ConsentStatus.CHOICE_DOESNT_EXIST -> R89ConsentStatus.CHOICE_DOESNT_EXIST
                    }
                },
                purposes = status.purposes.mapValues { (_, value) ->
                    when (value) {
                        ConsentStatus.GRANTED -> R89ConsentStatus.GRANTED
                        ConsentStatus.DENIED -> R89ConsentStatus.DENIED
                        ConsentStatus.CHOICE_DOESNT_EXIST -> R89ConsentStatus.CHOICE_DOESNT_EXIST
                    }
                },
                tcf = status.tcf,
                addtlConsent = status.addtlConsent,
                regulation = status.regulation
            )
        } ?: run {
            // Without a manager the result is NO_CHOICE with empty maps and strings.
            R89UserConsentStatus(
                hasUserChoice = R89UserChoiceStatus.NO_CHOICE,
                vendors = emptyMap(),
                purposes = emptyMap(),
                tcf = "",
                addtlConsent = "",
                regulation = ""
            )
        }
    }

    override fun getHTMLScriptToAvoidDisplayingCMP(): String {
        return CMPLibrary.HTML
    }

    private fun createCMPLifecycleEventsFixer(sdkEvents: CMPEvents): CMPLifecycleEventsFixer {
        return CMPLifecycleEventsFixer(sdkEvents)
    }

    /**
     * Only the most recent SDK callback is kept; setResultSuccess reads it to choose the
     * notification.
     */
    private sealed class CMPManagerDelegateEvent {
        data class DidReceiveError(val error: String) : CMPManagerDelegateEvent()
        data class DidReceiveConsent(val consent: String, val jsonObject: Map<String, Any>) : CMPManagerDelegateEvent()
        class DidCloseConsentLayer : CMPManagerDelegateEvent()
        class DidShowConsentLayer : CMPManagerDelegateEvent()
    }

    /**
     * Declared inner so it can clear the outer starterActivityName when the layer closes or fails.
     */
    private inner class CMPLifecycleEventsFixer(private val sdkEvents: CMPEvents) :
        CMPManagerDelegate {
        private var lastDelegateEvent: CMPManagerDelegateEvent? = null
        /**
         * Set by the first show callback. Later show callbacks and close callbacks are ignored
         * until the consent arrives or the state is reset.
         */
        private var isShowing: Boolean = false
        /**
         * Limits error notifications to one per reset.
         */
        private var isFailureNotified: Boolean = false

        override fun didReceiveConsent(consent: String, jsonObject: Map<String, Any>) {
            R89LogUtil.d("test", "received consent")
            // If consent arrives while the layer is showing, the layer closed with a choice.
            // Forwarding stops and onCMPClosed is sent. If consent arrives without a show, nothing
            // is sent now, and setResultSuccess also ignores this event.
            lastDelegateEvent = CMPManagerDelegateEvent.DidReceiveConsent(consent, jsonObject)
            if (isShowing) {
                starterActivityName = null
                isShowing = false
                sdkEvents.onCMPClosed()
            }
        }

        override fun didShowConsentLayer() {
            R89LogUtil.d("test", "show consent")
            if (!isShowing) {
                R89LogUtil.d("test", "show consent ONCE")
                isShowing = true
                lastDelegateEvent = CMPManagerDelegateEvent.DidShowConsentLayer()
            }
        }

        override fun didReceiveError(error: String) {
            R89LogUtil.d("test", "error consent")
            lastDelegateEvent = CMPManagerDelegateEvent.DidReceiveError(error)
            // Reported immediately. A later setResultSuccess that finds this error reaches the
            // isFailureNotified guard and sends nothing more.
            notifyFailure(error)
        }

        override fun didCloseConsentLayer() {
            R89LogUtil.d("test", "close layer consent")
            // A close seen while not showing is recorded so setResultSuccess can report
            // onCMPNotOpened. A close while showing is left to didReceiveConsent.
            if (!isShowing) {
                R89LogUtil.d("test", "close layer consent ONCE")
                lastDelegateEvent = CMPManagerDelegateEvent.DidCloseConsentLayer()
            }
        }

        fun resetState() {
            lastDelegateEvent = null
            isShowing = false
            isFailureNotified = false
            R89LogUtil.d("test", "Reset")
        }

        fun setResultSuccess() {
            // Picks the notification from the last recorded event: show gives opened, close
            // without show gives not opened, and an error gives a failure. Consent or no event
            // sends nothing here.
            when (val lastEvent = lastDelegateEvent) {
                is CMPManagerDelegateEvent.DidShowConsentLayer -> {
                    sdkEvents.onCMPOpened()
                }
                is CMPManagerDelegateEvent.DidCloseConsentLayer -> {
                    // The layer never opened, so lifecycle forwarding stops.
                    starterActivityName = null
                    sdkEvents.onCMPNotOpened()
                }
                is CMPManagerDelegateEvent.DidReceiveError -> {
                    notifyFailure(lastEvent.error)
                }
                is CMPManagerDelegateEvent.DidReceiveConsent -> { }
                null -> { }
            }
        }

        fun setResultFailed(message: String) {
            notifyFailure(message)
        }

        private fun notifyFailure(message: String) {
            // The first failure since the last resetState wins; later errors from either path are
            // dropped.
            if (!isFailureNotified) {
                isFailureNotified = true
                starterActivityName = null
                sdkEvents.onCMPError(message)
            }
        }
    }

    //<editor-fold> ##### COMPANION #################################################################

    companion object {
        /**
         * Most log calls use this tag, while the delegate traces use "test".
         */
        private const val TAG = "CMP-CM"
    }

    //</editor-fold>
}
