/*
 * Exposes the public ad-creation and ad-control calls as one object that keeps no state of its own
 * and only forwards calls. Creation calls for banners, natives, infinite scrolls, interstitials
 * and rewarded ads go to R89AdFactoryAndroidInternal, and the Int it returns is handed back
 * unchanged. Show, hide, destroy, infinite-scroll hiding and app-open calls go to
 * R89AdFactoryCommon instead, so any state linking created ads to later control calls lives in
 * those two objects, not here.
 */
package com.calletra.sharedcore

import android.app.Activity
import android.view.ViewGroup
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.app_open_interstitial.AppOpenInterstitialEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.custom_native.NativeEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.custom_native.NativeEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll.InfiniteScrollEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll.InfiniteScrollEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial.InterstitialEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial.InterstitialEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial.RewardItem
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial.RewardedInterstitialEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial.RewardedInterstitialEventListenerInternal

object R89AdFactory {
    /**
     * Each create method casts its public listener to the matching internal listener type with a
     * nullable cast. Null passes through as null, but a non-null listener that is not an instance
     * of the internal type makes the cast throw ClassCastException before anything is forwarded.
     * Here an extra null is passed as the third argument.
     */
    fun createBanner(
        configurationID: String,
        wrapper: ViewGroup,
        lifecycleCallbacks: BannerEventListener? = null
    ): Int = R89AdFactoryAndroidInternal.createBanner(configurationID, wrapper, null, lifecycleCallbacks as BannerEventListenerInternal?)

    /**
     * Unlike createBanner, no extra null argument is inserted; only the three given values are
     * forwarded.
     */
    fun createVideoOutstreamBanner(
        configurationID: String,
        wrapper: ViewGroup,
        lifecycleCallbacks: BannerEventListener? = null
    ): Int = R89AdFactoryAndroidInternal.createVideoOutstreamBanner(configurationID, wrapper, lifecycleCallbacks as BannerEventListenerInternal?)

    fun createNative(
        configurationID: String,
        wrapper: ViewGroup,
        lifecycleCallbacks: NativeEventListener? = null
    ): Int = R89AdFactoryAndroidInternal.createNative(configurationID, wrapper, lifecycleCallbacks as NativeEventListenerInternal?)

    fun createInfiniteScroll(
        configurationID: String,
        scrollView: ViewGroup,
        scrollItemAdWrapperTag: String,
        lifecycleCallbacks: InfiniteScrollEventListener? = null
    ): Int =
        R89AdFactoryAndroidInternal.createInfiniteScroll(configurationID, scrollView, scrollItemAdWrapperTag, lifecycleCallbacks as InfiniteScrollEventListenerInternal?)

    /**
     * Takes no view or tag, unlike createInfiniteScroll, so only the configuration ID and the cast
     * listener reach the internal factory.
     */
    fun createManualInfiniteScroll(
        configurationID: String,
        lifecycleCallbacks: InfiniteScrollEventListener? = null
    ): Int =
        R89AdFactoryAndroidInternal.createManualInfiniteScroll(configurationID, lifecycleCallbacks as InfiniteScrollEventListenerInternal?)

    fun createInterstitial(
        configurationID: String,
        activity: Activity,
        afterInterstitial: () -> Unit,
        lifecycleCallbacks: InterstitialEventListener? = null
    ): Int = R89AdFactoryAndroidInternal.createInterstitial(configurationID, activity, afterInterstitial, lifecycleCallbacks as InterstitialEventListenerInternal?)

    /**
     * Both callbacks are forwarded as given; this object never invokes them itself.
     */
    fun createRewarded(
        configurationID: String,
        activity: Activity,
        afterInterstitial: () -> Unit,
        rewardReceived: (RewardItem) -> Unit,
        lifecycleCallbacks: RewardedInterstitialEventListener? = null
    ): Int = R89AdFactoryAndroidInternal.createRewarded(configurationID, activity, afterInterstitial, rewardReceived, lifecycleCallbacks as RewardedInterstitialEventListenerInternal?)

    /**
     * show, hide and destroyAd pass the Int index unchanged to R89AdFactoryCommon, with no range
     * or existence check done here.
     */
    fun show(index: Int) = R89AdFactoryCommon.show(index)

    fun hide(index: Int) = R89AdFactoryCommon.hide(index)

    fun destroyAd(index: Int) = R89AdFactoryCommon.destroyAd(index)

    fun destroyAds() = R89AdFactoryCommon.destroyAds()

    /**
     * Unlike the create methods, the banner listener is passed without a cast, so no
     * ClassCastException can arise at this point. Null goes in the fourth position, and the
     * Boolean result comes straight from the internal factory.
     */
    fun getInfiniteScrollAdForIndex(
        infiniteScrollId: Int,
        itemIndex: Int,
        itemAdWrapper: ViewGroup,
        childAdLifecycle: BannerEventListener? = null
    ): Boolean =
        R89AdFactoryAndroidInternal.getInfiniteScrollAdForIndex(infiniteScrollId, itemIndex, itemAdWrapper, null, childAdLifecycle)

    fun hideInfiniteScrollAdForIndex(infiniteScrollId: Int, itemIndex: Int) =
        R89AdFactoryCommon.hideInfiniteScrollAdForIndex(infiniteScrollId, itemIndex)

    /**
     * The listener is forwarded uncast, and whether app-open is enabled is set separately through
     * setAppOpenEnabled.
     */
    fun subscribeToAppOpen(eventListener: AppOpenInterstitialEventListener) =
        R89AdFactoryCommon.subscribeToAppOpen(eventListener)

    fun setAppOpenEnabled(enabled: Boolean) =
        R89AdFactoryCommon.setAppOpenEnabled(enabled)
}
