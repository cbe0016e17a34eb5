/*
 * Holds the SDK-wide state and runs the start sequence. initialize moves the state handler through
 * STARTED_INITIALIZATION and STARTED_DATA_FETCH, then to DATA_FETCH_SUCCESS or DATA_FETCH_FAILED.
 * Code that must wait for a state subscribes to sdkInitStateHandler. On success, the publisher
 * data goes into globalConfig, and the session keeps its id (a new one is requested only if it is
 * empty). Prebid is then configured directly, or passed as the callback of the consent tool after
 * STARTED_CMP. The lateinit fields must be assigned before initialize, as R89SDK.initialize does.
 */
package com.calletra.sharedcore

import com.calletra.sharedcore.domain_layer.analytics.session_id.SessionTracker
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.config.GetPublisherDataRequest
import com.calletra.sharedcore.domain_layer.config.GlobalConfig
import com.calletra.sharedcore.domain_layer.config.SingleTagConfigBuilder
import com.calletra.sharedcore.domain_layer.config.prebid.PrebidConfigurator
import com.calletra.sharedcore.domain_layer.initialization_state.SDKInitState
import com.calletra.sharedcore.domain_layer.initialization_state.SDKInitStateHandler
import com.calletra.sharedcore.domain_layer.internalToolBox.CoroutineManager
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89ErrorHandler
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.third_party_libraries.R89ConsentStatus
import kotlinx.coroutines.launch

/**
 * The SDK's platform-free state and start sequence: fetch the publisher config, ask for consent
 * (unless the app shows its own consent tool), then set up the ad libraries.
 */
internal object R89SDKCommon {
    private const val TAG = "Entrypoint"

    var isDebug: Boolean = false
    const val isIOS: Boolean = false
    var isCMPDisabled: Boolean = false
    /** The app declares single-tag screens (SingleTagConfigBuilder): the SDK then places their ads itself. */
    val isSingleLineOn: Boolean get() = SingleTagConfigBuilder.hasAvailableData()
    var bettingApproved: R89ConsentStatus = R89ConsentStatus.CHOICE_DOESNT_EXIST
    var sdkApiKey: String = ""
    var sdkPubUUID: String = ""
    var r89UserAgent: String = "R89SDK"
    var sessionTracker: SessionTracker? = null
    /**
     * Empty when there is no tracker or its session id is null.
     */
    val currentSessionId: String get() = sessionTracker?.currentSession?.id.orEmpty()

    val sdkInitStateHandler = SDKInitStateHandler()
    /**
     * Read by the ad factory to decide whether to create an ad, queue it, or fail it.
     */
    val initializationState: SDKInitState get() = sdkInitStateHandler.state

    lateinit var appLifecycleTracker: AppLifecycleTracker
    /** Loads a URL in a web view of the platform. */
    lateinit var loadUrlInWebView: (webView: Any, url: String) -> Unit
    lateinit var globalConfig: GlobalConfig

    fun initialize(
        pubUUID: String,
        apiKey: String,
        getPublisherDataRequest: GetPublisherDataRequest,
        prebidConfigurator: PrebidConfigurator
    ) {
        sdkPubUUID = pubUUID
        sdkApiKey = apiKey
        sdkInitStateHandler.setState(SDKInitState.STARTED_INITIALIZATION)
        // Launched in a coroutine, so it does not hold up the data fetch that follows.
        CoroutineManager.r89Scope.launch { collectBettingPurpose() }

        sdkInitStateHandler.setState(SDKInitState.STARTED_DATA_FETCH)
        getPublisherDataRequest(
            pubId = pubUUID,
            onSuccess = { publisherData ->
                R89LogUtil.d(TAG, "Publisher data fetched for ${publisherData.name}")
                globalConfig.publisherData = publisherData
                sessionTracker?.let { tracker ->
                    tracker.setSessionParams(
                        tracker.currentSession.id.ifEmpty { tracker.getNewSessionID() },
                        publisherData.sessionEndTimerDurationInSeconds
                    )
                }
                sdkInitStateHandler.setState(SDKInitState.DATA_FETCH_SUCCESS)
                val configurePrebid = {
                    prebidConfigurator.configurePrebid(publisherData.prebidServerConfigData, PrebidInitializationListener())
                }
                if (isCMPDisabled) {
                    // Without the SDK's consent tool, Prebid is configured right after the fetch
                    // succeeds.
                    configurePrebid()
                } else {
                    // STARTED_CMP is set before the consent tool starts; configurePrebid is handed
                    // to the tool as its callback.
                    sdkInitStateHandler.setState(SDKInitState.STARTED_CMP)
                    globalConfig.userPrivacyTool.initializeAndShow(publisherData.name, publisherData.cmpData, configurePrebid)
                }
            },
            onFailure = { exception ->
                R89ErrorHandler.handleError(TAG, exception)
                sdkInitStateHandler.setState(SDKInitState.DATA_FETCH_FAILED)
            }
        )
    }

    /**
     * The consent data string is appended to url as is, with no separator added, so url must
     * accept it as a suffix.
     */
    fun loadUrlWithConsentData(webView: Any, url: String, tag: String) {
        val consentData = globalConfig.userPrivacyTool.consentDataForUrl()
        R89LogUtil.d(tag, "Loading $url with the consent data: $consentData")
        loadUrlInWebView(webView, url + consentData)
    }
}
