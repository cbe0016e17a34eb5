/*
 * Builds each ad format with Android views and registers it with R89AdFactoryCommon under an
 * index. Every create method reserves an index and returns it at once. The build itself goes
 * through requestAd, which runs it now if the SDK has started, queues it while the SDK is still
 * starting, or reports a load error if the publisher data fetch failed. The build looks up the
 * unit config by configuration id and format. A missing config is logged and reported to the
 * publisher listener. R89SDK must set dependencyProvider before initialize runs, since initialize
 * copies the provider's date factory and lifecycle tracker into the common factory.
 */
package com.calletra.sharedcore

import android.app.Activity
import android.view.ViewGroup
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.app_open_interstitial.AppOpenInterstitialInternalEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.custom_native.NativeEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll.InfiniteScrollEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll.R89InfiniteScroll
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial.InterstitialEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial.RewardItem
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial.RewardedInterstitialEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.config.SingleTagConfigBuilder
import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.os_layer.DependencyProviderAndroidImpl
import com.calletra.sharedcore.os_layer.formats_impl.infinite_scroll.R89InfiniteScrollViewWatcher
import com.calletra.sharedcore.os_layer.single_tag.SingleTagAdPlacer
import kotlin.jvm.internal.Ref

/** Builds the ad formats with Android views through the [DependencyProviderAndroidImpl]. */
internal object R89AdFactoryAndroidInternal {
    /**
     * Log tag used by configNotFound.
     */
    private const val TAG = "Factory"

    /**
     * Assigned by R89SDK.initialize before initialize is called; initialize and every build step
     * read it, so reading it while unassigned throws UninitializedPropertyAccessException.
     */
    lateinit var dependencyProvider: DependencyProviderAndroidImpl

    /**
     * Copies the provider's date factory and lifecycle tracker into R89AdFactoryCommon, where the
     * app open and single tag paths read them, then subscribes a listener to the SDK start state.
     */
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
        // The index is reserved before the ad exists, so the caller gets a handle even when
        // creation is deferred; if no index was reserved before, this returns 0.
        val index = R89AdFactoryCommon.reserveIndex()
        R89AdFactoryCommon.requestAd(
            create = {
                val adUnitConfig = R89AdFactoryCommon.adUnitConfigFor(configurationID, Formats.BANNER)
                if (adUnitConfig == null) {
                    // A bound reference to the listener's onFailedToLoad, or null without a
                    // listener, in which case configNotFound only logs.
                    configNotFound(configurationID, lifecycleCallbacks?.let { it::onFailedToLoad })
                } else {
                    val banner = dependencyProvider.provideBanner(wrapper, adUnitConfig)
                    banner.publisherEventListener = lifecycleCallbacks
                    // Registered under the reserved index before configureAd runs, so show, hide
                    // and destroy by that index reach it from then on.
                    R89AdFactoryCommon.addAd(index, banner)
                    banner.configureAd(adUnitConfig)
                }
            },
            fail = { error -> lifecycleCallbacks?.onFailedToLoad(error) }
        )
        return index
    }

    fun createVideoOutstreamBanner(
        configurationID: String,
        wrapper: ViewGroup,
        lifecycleCallbacks: BannerEventListenerInternal?
    ): Int {
        val index = R89AdFactoryCommon.reserveIndex()
        R89AdFactoryCommon.requestAd(
            create = {
                val adUnitConfig = R89AdFactoryCommon.adUnitConfigFor(configurationID, Formats.VIDEO_OUTSTREAM_BANNER)
                if (adUnitConfig == null) {
                    // Same flow as createBanner, but the config must have the
                    // VIDEO_OUTSTREAM_BANNER format; a banner config with the same id does not
                    // match here.
                    configNotFound(configurationID, lifecycleCallbacks?.let { it::onFailedToLoad })
                } else {
                    val outstream = dependencyProvider.provideVideoOutstreamBanner(wrapper, adUnitConfig)
                    outstream.publisherEventListener = lifecycleCallbacks
                    R89AdFactoryCommon.addAd(index, outstream)
                    outstream.configureAd(adUnitConfig)
                }
            },
            fail = { error -> lifecycleCallbacks?.onFailedToLoad(error) }
        )
        return index
    }

    /**
     * The watcher gets the scroll view, the wrapper tag and the new infinite scroll; it is built
     * only after the config is found and the scroll is configured.
     */
    fun createInfiniteScroll(
        configurationID: String,
        scrollView: ViewGroup,
        scrollItemAdWrapperTag: String,
        lifecycleCallbacks: InfiniteScrollEventListenerInternal?
    ): Int = createInfiniteScroll(configurationID, lifecycleCallbacks) { infiniteScroll ->
        R89InfiniteScrollViewWatcher(scrollView, scrollItemAdWrapperTag, infiniteScroll)
    }

    /**
     * Passes an empty onCreated, so no view watcher is attached to the new infinite scroll.
     */
    fun createManualInfiniteScroll(
        configurationID: String,
        lifecycleCallbacks: InfiniteScrollEventListenerInternal?
    ): Int = createInfiniteScroll(configurationID, lifecycleCallbacks) {}

    private fun createInfiniteScroll(
        configurationID: String,
        lifecycleCallbacks: InfiniteScrollEventListenerInternal?,
        onCreated: (R89InfiniteScroll) -> Unit
    ): Int {
        val index = R89AdFactoryCommon.reserveIndex()
        // The infinite scroll failure callback takes an item index first; these failures concern
        // the whole scroll, so -1 is passed for that index in both the config and start failure
        // paths.
        val onFailedToLoad: (R89LoadError) -> Unit = { error -> lifecycleCallbacks?.onFailedToLoad(-1, error) }
        R89AdFactoryCommon.requestAd(
            create = {
                val adUnitConfig = R89AdFactoryCommon.adUnitConfigFor(configurationID, Formats.INFINITE_SCROLL)
                if (adUnitConfig == null) {
                    configNotFound(configurationID, onFailedToLoad)
                } else {
                    val infiniteScroll = dependencyProvider.provideInfiniteScroll(adUnitConfig)
                    infiniteScroll.publisherEventListener = lifecycleCallbacks
                    R89AdFactoryCommon.addAd(index, infiniteScroll)
                    infiniteScroll.configureAd(adUnitConfig)
                    // Runs last, after the scroll is registered and configured, so onCreated
                    // always receives a configured object.
                    onCreated(infiniteScroll)
                }
            },
            fail = onFailedToLoad
        )
        return index
    }

    /** Places the infinite scroll's ad of [itemIndex] in [itemAdWrapper]; false when no ad stands there. */
    fun getInfiniteScrollAdForIndex(
        infiniteScrollId: Int,
        itemIndex: Int,
        itemAdWrapper: ViewGroup,
        parentWrapper: Any?,
        childAdLifecycle: BannerEventListenerInternal?
    ): Boolean = (R89AdFactoryCommon.getAd(infiniteScrollId) as? R89InfiniteScroll)
        ?.getAdForIndex(itemIndex, itemAdWrapper, childAdLifecycle) ?: false

    fun createNative(
        configurationID: String,
        wrapper: ViewGroup,
        lifecycleCallbacks: NativeEventListenerInternal?
    ): Int {
        val index = R89AdFactoryCommon.reserveIndex()
        R89AdFactoryCommon.requestAd(
            create = {
                val adUnitConfig = R89AdFactoryCommon.adUnitConfigFor(configurationID, Formats.NATIVE)
                if (adUnitConfig == null) {
                    configNotFound(configurationID, lifecycleCallbacks?.let { it::onFailedToLoad })
                } else {
                    // Unlike the other formats, the native view is built from the wrapper alone;
                    // the unit config reaches it only through configureAd.
                    val native = dependencyProvider.provideNative(wrapper)
                    native.publisherEventListener = lifecycleCallbacks
                    R89AdFactoryCommon.addAd(index, native)
                    native.configureAd(adUnitConfig)
                }
            },
            fail = { error -> lifecycleCallbacks?.onFailedToLoad(error) }
        )
        return index
    }

    fun createInterstitial(
        configurationID: String,
        activity: Activity,
        afterInterstitial: () -> Unit,
        lifecycleCallbacks: InterstitialEventListenerInternal?
    ): Int {
        val index = R89AdFactoryCommon.reserveIndex()
        R89AdFactoryCommon.requestAd(
            create = {
                val adUnitConfig = R89AdFactoryCommon.adUnitConfigFor(configurationID, Formats.INTERSTITIAL)
                if (adUnitConfig == null) {
                    configNotFound(configurationID, lifecycleCallbacks?.let { it::onFailedToLoad })
                } else {
                    val interstitial = dependencyProvider.provideInterstitial(activity, adUnitConfig)
                    interstitial.publisherEventListener = lifecycleCallbacks
                    // afterInterstitial is set before the ad is registered or configured.
                    interstitial.afterInterstitial = afterInterstitial
                    R89AdFactoryCommon.addAd(index, interstitial)
                    interstitial.configureAd(adUnitConfig)
                }
            },
            fail = { error -> lifecycleCallbacks?.onFailedToLoad(error) }
        )
        return index
    }

    fun createRewarded(
        configurationID: String,
        activity: Activity,
        afterInterstitial: () -> Unit,
        rewardReceived: (RewardItem) -> Unit,
        lifecycleCallbacks: RewardedInterstitialEventListenerInternal?
    ): Int {
        val index = R89AdFactoryCommon.reserveIndex()
        R89AdFactoryCommon.requestAd(
            create = {
                val adUnitConfig = R89AdFactoryCommon.adUnitConfigFor(configurationID, Formats.REWARDED_INTERSTITIAL)
                if (adUnitConfig == null) {
                    configNotFound(configurationID, lifecycleCallbacks?.let { it::onFailedToLoad })
                } else {
                    val rewarded = dependencyProvider.provideRewarded(activity, adUnitConfig)
                    // The publisher listener is wrapped so that each earned reward also reaches
                    // rewardReceived as a RewardItem; with a null listener, rewards are still
                    // delivered.
                    rewarded.publisherEventListener = RewardReceivedListener(rewardReceived, lifecycleCallbacks)
                    rewarded.afterInterstitial = afterInterstitial
                    R89AdFactoryCommon.addAd(index, rewarded)
                    rewarded.configureAd(adUnitConfig)
                }
            },
            fail = { error -> lifecycleCallbacks?.onFailedToLoad(error) }
        )
        return index
    }

    /**
     * Runs only a queued request's create step, so the config lookup happens against the publisher
     * data available at that point.
     */
    fun resolveRequestsAfterInitialization(adRequest: R89AdRequest) {
        adRequest.create()
    }

    /** With single tag on, the publisher config's screens and the app's declared ones get their ads placed. */
    fun placeSingleTagAds() {
        // isSingleLineOn depends only on app-declared screens, so screens from the publisher
        // config alone never trigger placement.
        if (!R89SDKCommon.isSingleLineOn) return
        // The publisher config's screens come first, then the app's; without publisher data only
        // the app's list is used.
        val adScreens = R89SDKCommon.globalConfig.publisherData?.singleTagAdScreenData.orEmpty() + SingleTagConfigBuilder.buildAdScreenList()
        R89AdFactoryCommon.appLifecycleTracker.subscribe(SingleTagAdPlacer(adScreens))
    }

    /** The publisher's app open ad is created on the first screen resume, since it needs an Activity. */
    fun resolveAppOpenInterstitialOnFirstScreenResume() {
        // Only the first unit config with the APP_OPEN_INTERSTITIAL format counts; with none,
        // nothing is subscribed.
        val adUnitConfig = R89SDKCommon.globalConfig.publisherData?.unitConfigList
            ?.firstOrNull { it.format == Formats.APP_OPEN_INTERSTITIAL } ?: return
        // Hands the listener a fresh BooleanRef, createAppOpenInterstitial as a function
        // reference, and the found config.
        R89AdFactoryCommon.appLifecycleTracker.subscribe(
            AppOpenResumeListener(Ref.BooleanRef(), ::createAppOpenInterstitial, adUnitConfig)
        )
    }

    /**
     * adUnitId is matched against r89configId with the app open format; when nothing matches, it
     * returns without a log or callback. activityContext is cast to Activity and throws
     * ClassCastException if it is anything else.
     */
    private fun createAppOpenInterstitial(
        adUnitId: String,
        activityContext: Any,
        dateFactory: R89DateFactory,
        appLifecycleTracker: AppLifecycleTracker,
        internalCallback: AppOpenInterstitialInternalEventListener
    ) {
        val adUnitConfig = R89AdFactoryCommon.adUnitConfigFor(adUnitId, Formats.APP_OPEN_INTERSTITIAL) ?: return
        val appOpen = dependencyProvider.provideAppOpenInterstitial(activityContext as Activity, dateFactory, appLifecycleTracker, adUnitConfig)
        appOpen.publisherEventListener = internalCallback
        appOpen.configureAd(adUnitConfig)
        // Called after configureAd; addAppOpenInterstitial reserves the ad's own index and shows
        // it right away if app open is enabled.
        R89AdFactoryCommon.addAppOpenInterstitial(appOpen)
    }

    /**
     * Logs an error and, when a callback is given, reports the same message as an R89LoadError.
     */
    private fun configNotFound(configurationID: String, onFailedToLoad: ((R89LoadError) -> Unit)?) {
        val message = "No ad unit config with id $configurationID for this format in the publisher data"
        R89LogUtil.e(TAG, message)
        onFailedToLoad?.invoke(R89LoadError(message))
    }
}
