/*
 * Keeps the platform-free ad registry: a map from index to ad, a counter that hands out indexes,
 * and a queue of requests made before the SDK started. The platform factory reserves an index,
 * requests creation through requestAd, and then registers the ad under that index. show, hide and
 * destroyAd look the ad up by index and do nothing for an unknown or destroyed index. The app open
 * ad is also kept in its own field, which setAppOpenEnabled toggles.
 */
package com.calletra.sharedcore

import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.app_open_interstitial.AppOpenInterstitialEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.app_open_interstitial.AppOpenInterstitialInternalEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll.R89InfiniteScroll
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.initialization_state.SDKInitState
import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData

/** The platform-free part of the ad factory: the created ads by index and the requests waiting for the start. */
object R89AdFactoryCommon {
    /**
     * Set by R89AdFactoryAndroidInternal.initialize; reading it earlier throws.
     */
    internal lateinit var dateFactory: R89DateFactory
    internal lateinit var appLifecycleTracker: AppLifecycleTracker
    internal val appOpenInterstitialInternalEventListener = AppOpenInterstitialInternalEventListener()
    internal val uninitializedSdkAdRequestHandler = UninitializedSdkAdRequestHandler()

    private val ads = mutableMapOf<Int, R89AdObject>()
    /**
     * Starts at -1, so the first reserved index is 0; indexes are never reused, even after
     * destroyAd.
     */
    private var lastIndex = -1

    /**
     * Synchronized so that concurrent callers never receive the same index.
     */
    @Synchronized
    internal fun reserveIndex(): Int = ++lastIndex

    /**
     * Also stamps the ad with its index; an existing entry at the same index is replaced.
     */
    internal fun addAd(index: Int, ad: R89AdObject) {
        ad.r89AdId = index
        ads[index] = ad
    }

    internal fun getAd(index: Int): R89AdObject? = ads[index]

    internal fun getAds(): List<R89AdObject> = ads.values.toList()

    /** Runs [create] now when the SDK has started, else once it has; a failed start goes to [fail]. */
    internal fun requestAd(create: () -> Unit, fail: (R89LoadError) -> Unit) {
        // Any other state, such as starting or fetching, queues the request until the start
        // finishes.
        when (R89SDKCommon.initializationState) {
            SDKInitState.INITIALIZATION_FINISHED -> create()
            // A failed fetch is final here: every request made afterwards fails at once.
            SDKInitState.DATA_FETCH_FAILED -> fail(R89LoadError("SDK initialization failed, the publisher data could not be fetched"))
            else -> uninitializedSdkAdRequestHandler.add(R89AdRequest(create, fail))
        }
    }

    /**
     * Both the id and the format must match, and the first match wins; the result is null while no
     * publisher data has been fetched.
     */
    internal fun adUnitConfigFor(configurationID: String, format: Formats): AdUnitConfigData? =
        R89SDKCommon.globalConfig.publisherData?.unitConfigList
            ?.firstOrNull { it.r89configId == configurationID && it.format == format }

    private var appOpenInterstitial: R89AdObject? = null
    private var isAppOpenEnabled = false

    /** The app open ad shows on the app's foreground events while enabled. */
    internal fun addAppOpenInterstitial(appOpen: R89AdObject) {
        // The app open ad also gets a regular index, so getAds and destroyAds include it.
        addAd(reserveIndex(), appOpen)
        appOpenInterstitial = appOpen
        // Shown at once only if setAppOpenEnabled(true) came before the ad was built.
        if (isAppOpenEnabled) appOpen.show(null)
    }

    fun subscribeToAppOpen(eventListener: AppOpenInterstitialEventListener) =
        appOpenInterstitialInternalEventListener.setListener(eventListener)

    fun setAppOpenEnabled(enabled: Boolean) {
        isAppOpenEnabled = enabled
        // If the ad does not exist yet, only the flag is stored, and addAppOpenInterstitial
        // applies it later.
        appOpenInterstitial?.let { if (enabled) it.show(null) else it.hide() }
    }

    fun show(index: Int) = ads[index]?.show(null)

    fun hide(index: Int) = ads[index]?.hide()

    /**
     * Removed from the map before destroy, so the index no longer resolves.
     */
    fun destroyAd(index: Int) = ads.remove(index)?.destroy()

    fun hideInfiniteScrollAdForIndex(infiniteScrollId: Int, itemIndex: Int) =
        (ads[infiniteScrollId] as? R89InfiniteScroll)?.hideAdForIndex(itemIndex)

    fun destroyAds() {
        ads.values.forEach { it.destroy() }
        ads.clear()
    }
}
