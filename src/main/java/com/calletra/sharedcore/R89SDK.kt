package com.calletra.sharedcore

import android.app.Application
import android.webkit.WebView
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.os_layer.DependencyProviderAndroidImpl

/** The SDK's public entry point: the app calls [initialize] once at its start. */
object R89SDK {

    /**
     * Starts the SDK for the publisher [publisherId] with its [apiKey]: fetches the publisher
     * config from the config server, sets up the ad libraries and then releases the ad requests.
     */
    fun initialize(application: Application, publisherId: String, apiKey: String, isDebug: Boolean = false) {
        val dependencyProvider = DependencyProviderAndroidImpl(application, API_VERSION)
        R89SDKCommon.isDebug = isDebug
        R89SDKCommon.loadUrlInWebView = { webView, url -> (webView as WebView).loadUrl(url) }
        R89LogUtil.osLogger = dependencyProvider.osLogger
        R89SDKCommon.appLifecycleTracker = dependencyProvider.appLifecycleTracker
        R89SDKCommon.globalConfig = dependencyProvider.globalConfig
        R89SDKCommon.sessionTracker = dependencyProvider.provideSessionTracker().also { it.addAppLifecycleEventListener() }
        R89AdFactoryAndroidInternal.dependencyProvider = dependencyProvider
        dependencyProvider.startCheatScreen()
        R89AdFactoryAndroidInternal.initialize()
        R89SDKCommon.initialize(
            pubUUID = publisherId,
            apiKey = apiKey,
            getPublisherDataRequest = dependencyProvider.getPublisherDataRequest,
            prebidConfigurator = dependencyProvider.prebidConfigurator
        )
    }

    /** The app shows its own consent tool: the SDK then starts without its privacy tool. */
    fun disableCMP() {
        R89SDKCommon.isCMPDisabled = true
    }

    /** Opens the consent tool again (the app's privacy settings), once the SDK's start has asked for consent. */
    fun reOpenConsent() = R89SDKCommon.sdkInitStateHandler.subscribe(ReOpenConsentListener())

    /** Forgets the user's consent, once the SDK's start has asked for it. */
    fun resetConsent() = R89SDKCommon.sdkInitStateHandler.subscribe(ResetConsentListener())

    /** Answers whether the app should offer a privacy options entry, once the SDK's start has asked for consent. */
    fun shouldDisplayPrivacyOptions(value: (Boolean) -> Unit) =
        R89SDKCommon.sdkInitStateHandler.subscribe(PrivacyOptionsListener(value))

    /** Loads [url] in [webView] with the user's consent, so the page does not ask again; waits for the SDK's start. */
    fun loadUrlWithConsentData(webView: WebView, url: String) =
        R89SDKCommon.sdkInitStateHandler.subscribe(UrlLoadAfterConsentListener("R89SDK", webView, url))

    private const val API_VERSION = "2"
}
