package com.calletra.sharedcore

import android.view.ViewGroup
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.os_layer.DependencyProviderAndroidImpl

/** Builds the ad formats with Android views through the [DependencyProviderAndroidImpl]. */
internal object R89AdFactoryAndroidInternal {
    private const val TAG = "Factory"

    lateinit var dependencyProvider: DependencyProviderAndroidImpl

    fun initialize() {
        R89AdFactoryCommon.dateFactory = dependencyProvider.dateFactory
        R89AdFactoryCommon.appLifecycleTracker = dependencyProvider.appLifecycleTracker
        R89SDKCommon.sdkInitStateHandler.subscribe(R89AdFactoryInitializationListener())
    }

    fun createBanner(
        configurationID: String,
        wrapper: ViewGroup,
        parentWrapper: Any?,
        lifecycleCallbacks: BannerEventListenerInternal?
    ): Int {
        val index = R89AdFactoryCommon.reserveIndex()
        R89AdFactoryCommon.requestAd(
            create = {
                val adUnitConfig = R89AdFactoryCommon.adUnitConfigFor(configurationID, Formats.BANNER)
                if (adUnitConfig == null) {
                    configNotFound(configurationID, lifecycleCallbacks?.let { it::onFailedToLoad })
                } else {
                    val banner = dependencyProvider.provideBanner(wrapper, adUnitConfig)
                    banner.publisherEventListener = lifecycleCallbacks
                    R89AdFactoryCommon.addAd(index, banner)
                    banner.configureAd(adUnitConfig)
                }
            },
            fail = { error -> lifecycleCallbacks?.onFailedToLoad(error) }
        )
        return index
    }

    fun resolveRequestsAfterInitialization(adRequest: R89AdRequest) {
        adRequest.create()
    }

    fun resolveAppOpenInterstitialOnFirstScreenResume() {
        val appOpenConfigs = R89SDKCommon.globalConfig.publisherData?.unitConfigList
            ?.filter { it.format == Formats.APP_OPEN_INTERSTITIAL }.orEmpty()
        if (appOpenConfigs.isNotEmpty()) {
            R89LogUtil.e(TAG, "The app open format is not in this build yet: ${appOpenConfigs.map { it.r89configId }} not created")
        }
    }

    private fun configNotFound(configurationID: String, onFailedToLoad: ((R89LoadError) -> Unit)?) {
        val message = "No ad unit config with id $configurationID for this format in the publisher data"
        R89LogUtil.e(TAG, message)
        onFailedToLoad?.invoke(R89LoadError(message))
    }
}
