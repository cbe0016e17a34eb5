/*
 * Adapts the shared banner logic to Android. It uses two Google Mobile Ads views, one for Ad
 * Manager and one for AdMob, with Amazon and Prebid as header bidders. configure builds the
 * requests and sizes once. getAmazonDemand and getPrebidDemand suspend until a bidder callback
 * resumes them with key-values, and loadAd writes key-values into the matching request's custom
 * targeting and loads that view. Both views share one FrameLayout that holds at most one child,
 * and when any load ends, success or failure, the child is switched to the most recently requested
 * unit. Listener callbacks are forwarded to the base class's internalEventListener and
 * internalPaidEventListener.
 */
package com.calletra.sharedcore.os_layer.formats_impl.banner

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.R89Banner
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.collapsible.CollapsiblePosition
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidSignals
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89AdSize
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89PrebidAdPosition
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.frequency_cap.IFrequencyCap
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.third_party_libraries.SerializationLibrary
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.OptionSelectorFactory
import com.calletra.sharedcore.domain_layer.wrapper_features.IR89Wrapper
import com.calletra.sharedcore.os_layer.extensions.asString
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.ceil
import kotlin.math.pow
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.prebid.mobile.BannerAdUnit
import org.prebid.mobile.BannerParameters
import org.prebid.mobile.Signals
import org.prebid.mobile.addendum.AdViewUtils
import org.prebid.mobile.rendering.models.AdPosition

/**
 * The context parameter is nullable, but the three views are built from it with !! during
 * construction, so a null context throws here.
 */
class R89BannerAndroidImpl(
    context: Context?,
    r89Wrapper: IR89Wrapper,
    frequencyCap: IFrequencyCap,
    serializationLibrary: SerializationLibrary,
    idfaFactory: IDFAFactory,
    optionSelectorFactory: OptionSelectorFactory
) : R89Banner(
    r89Wrapper = r89Wrapper,
    frequencyCap = frequencyCap,
    serializationLibrary = serializationLibrary,
    idfaFactory = idfaFactory,
    optionSelectorFactory = optionSelectorFactory
) {

    /**
     * Kept nullable so osDestroy can drop the reference; after that, loadAd passes null to
     * asString when logging.
     */
    private var context: Context? = context

    /**
     * Returned by getView. It holds at most one ad view, because swapAdViewTo empties it before
     * each add.
     */
    private val adViewContainer: FrameLayout = FrameLayout(context!!)
    private val adManagerAdView = AdManagerAdView(context!!)
    private val adMobAdView = AdView(context!!)

    /**
     * Overwritten by every loadAd call. When a load ends, the container is switched to this unit,
     * so the newest request decides what is shown, not the one that finished.
     */
    private var lastRequestedAdUnitId: String? = null

    /**
     * Built by configure. loadAd logs an error and returns while it is null, so configure must run
     * before any load.
     */
    private var adManagerAdRequest: AdManagerAdRequest? = null
    private var adMobAdRequest: AdRequest? = null

    private var amazonBannerAdUnit: DTBAdRequest? = null
    /**
     * Created on the first Amazon request from the first size and then reused, so size lists
     * passed on later calls are ignored.
     */
    private var amazonSize: DTBAdSize? = null

    private var prebidBannerAdUnit: BannerAdUnit? = null
    private var pbApiFromR89: List<Signals.Api>? = null
    private var pbAdPositionFromR89: AdPosition = AdPosition.UNDEFINED

    /**
     * Makes fetchPrebidSignals map the Prebid API list and position only once per instance.
     */
    private var alreadyFetchedPrebidSignals = false

    override fun configure(adConfig: BannerAdConfiguration) {
        // The same bundle is attached to both the Ad Manager and the AdMob request, so collapsible
        // and signal extras match for both.
        val customEventBundle = Bundle()

        if (adConfig.isCollapsible) {
            // When isCollapsible is true, collapsiblePosition must be set; the !! throws
            // otherwise.
            when (adConfig.collapsiblePosition!!) {
                CollapsiblePosition.TOP -> customEventBundle.putString("collapsible", "top")
                CollapsiblePosition.BOTTOM -> customEventBundle.putString("collapsible", "bottom")
            }
        }

        // Each signal key becomes an integer array list extra under the same key.
        if (adConfig.publisherProvidedSignals.isNotEmpty()) {
            adConfig.publisherProvidedSignals.forEach { (key, value) ->
                customEventBundle.putIntegerArrayList(key, ArrayList(value))
            }
        }

        val adManagerAdRequestBuilder = AdManagerAdRequest.Builder()
        adConfig.gamContentUrl?.let(adManagerAdRequestBuilder::setContentUrl)
        if (adConfig.gamNeighboringContentUrls.isNotEmpty()) {
            adManagerAdRequestBuilder.setNeighboringContentUrls(adConfig.gamNeighboringContentUrls)
        }

        adManagerAdRequestBuilder.addNetworkExtrasBundle(
            AdMobAdapter::class.java,
            customEventBundle
        )
        // The request is built once here; loadAd later only rewrites its custom targeting.
        adManagerAdRequest = adManagerAdRequestBuilder.build()

        adManagerAdView.adUnitId = adConfig.adManagerUnitId

        // Converts the width from px to dp and rounds up: 1080 px at density 2.75 gives 392.7,
        // which becomes 393. Without a context or a max width, the fixed sizeList is used instead.
        if (context != null && adConfig.maxPotentialWidthInPx != null) {
            val adWidth = ceil(adConfig.maxPotentialWidthInPx!! / context!!.resources.displayMetrics.density).toInt()
            if (adConfig.isInlineAdaptive && adConfig.maxPotentialWidthInPx != null) {
                // With a height cap the inline adaptive size uses that cap; without one, it takes
                // the current orientation's default.
                if (adConfig.adaptiveMaxHeight != null) {
                    adManagerAdView.setAdSizes(AdSize.getInlineAdaptiveBannerAdSize(adWidth, adConfig.adaptiveMaxHeight!!))
                } else {
                    adManagerAdView.setAdSizes(AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context!!, adWidth))
                }
            } else if (adConfig.isAnchoredAdaptive) {
                adManagerAdView.setAdSizes(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context!!, adWidth))
            } else {
                adManagerAdView.setAdSizes(
                    *adConfig.sizeList
                        .map { size -> AdSize(size.width, size.height) }
                        .toTypedArray()
                )
            }
        } else {
            adManagerAdView.setAdSizes(
                *adConfig.sizeList
                    .map { size -> AdSize(size.width, size.height) }
                    .toTypedArray()
            )
        }
        // Both views get listeners from the same factory, so their events reach the same internal
        // listeners.
        adManagerAdView.adListener = createListener(adConfig.sizeList)
        adManagerAdView.id = View.generateViewId()

        adManagerAdView.onPaidEventListener = createPaidEventListener(adManagerAdView)

        // Without an AdMob unit id, the AdMob view and adMobAdRequest are left unset.
        if (adConfig.adMobUnitId != null) {
            val requestedBannerSizes = adConfig.sizeList
                .map { size -> AdSize(size.width, size.height) }
                .toTypedArray()

            val adMobAdRequestBuilder = AdRequest.Builder()
            adConfig.gamContentUrl?.let(adMobAdRequestBuilder::setContentUrl)
            if (adConfig.gamNeighboringContentUrls.isNotEmpty()) {
                adMobAdRequestBuilder.setNeighboringContentUrls(adConfig.gamNeighboringContentUrls)
            }

            adMobAdRequestBuilder.addNetworkExtrasBundle(
                AdMobAdapter::class.java,
                customEventBundle
            )
            adMobAdRequest = adMobAdRequestBuilder.build()

            adMobAdView.adUnitId = adConfig.adMobUnitId
            // The AdMob view takes a single size, the first in the list; an empty list throws
            // here.
            adMobAdView.setAdSize(requestedBannerSizes.first())
            adMobAdView.adListener = createListener(adConfig.sizeList)
            adMobAdView.id = View.generateViewId()

            adMobAdView.onPaidEventListener = createPaidEventListener(adMobAdView)
        }

        // getViewId returns this id as a string, so configure has to run first for the generated
        // id to be returned.
        adViewContainer.id = View.generateViewId()
    }

    override suspend fun getAmazonDemand(
        tag: String,
        amazonSlotId: String,
        sizeList: List<R89AdSize>
    ): Map<String, String> {
        // A new request routed for Google Ad Manager is made on every call.
        val loader = DTBAdNetworkInfo(DTBAdNetwork.GOOGLE_AD_MANAGER)
        amazonBannerAdUnit = DTBAdRequest(loader)

        if (amazonSize == null) {
            // On the first call, sizeList[0] throws if the list is empty.
            amazonSize = DTBAdSize(
                sizeList[0].width,
                sizeList[0].height,
                amazonSlotId
            )
        }
        amazonBannerAdUnit?.setSizes(amazonSize)

        // Suspends until the callback, which holds the continuation, resumes it with the bid
        // key-values.
        return suspendCoroutine { continuation ->
            val dtbRequest = amazonBannerAdUnit

            // If the field has been cleared, as osDestroy does, the call resumes with an empty map
            // instead of waiting forever.
            if (dtbRequest == null) {
                R89LogUtil.w(tag, "Amazon fetch demand failed -> R89Banner has been destroyed")
                continuation.resume(emptyMap())
                return@suspendCoroutine
            }

            val bidLoaderCallback = R89BannerAndroidImplAmazonDemandCallback(tag, continuation)

            dtbRequest.loadAd(bidLoaderCallback)
            // Auto refresh is paused right after the load starts, so each call fetches one bid.
            dtbRequest.pauseAutoRefresh()
        }
    }

    override suspend fun getPrebidDemand(
        tag: String,
        prebidConfig: BannerPrebidConfiguration
    ): Map<String, String> {
        // The unit is created and its impression tracker is attached to the Ad Manager view on the
        // main thread; the rest of the method stays on the caller's context.
        withContext(Dispatchers.Main) {
            prebidBannerAdUnit = BannerAdUnit(
                prebidConfig.pbConfigId,
                prebidConfig.sizeList[0].width,
                prebidConfig.sizeList[0].height
            )

            prebidBannerAdUnit?.activatePrebidImpressionTracker(adManagerAdView)
        }

        // Must run before the banner parameters and position are applied below. Only the first
        // call's config is mapped.
        fetchPrebidSignals(prebidConfig)

        // The first size is the unit's primary size, so only the remaining sizes are added as
        // additional.
        prebidConfig.sizeList.drop(1).forEach { additionalSize ->
            prebidBannerAdUnit?.addAdditionalSize(
                additionalSize.width,
                additionalSize.height
            )
        }

        prebidBannerAdUnit?.let { prebidAdUnit ->
            BannerParameters().let { bannerParameters ->
                bannerParameters.api = pbApiFromR89
                prebidAdUnit.setBannerParameters(bannerParameters)
            }
        }

        // The same GPID value serves as both the ad slot and the GPID.
        prebidBannerAdUnit?.setPbAdSlot(prebidConfig.prebidGPID)
        prebidBannerAdUnit?.setGpid(prebidConfig.prebidGPID)
        prebidBannerAdUnit?.setAdPosition(pbAdPositionFromR89)

        return suspendCoroutine { continuation ->
            val prebidAdUnit = prebidBannerAdUnit

            if (prebidAdUnit == null) {
                R89LogUtil.w(tag, "Prebid fetch demand failed -> R89Banner has been destroyed")
                continuation.resume(emptyMap())
                return@suspendCoroutine
            }

            // The same map instance is passed to fetchDemand and to the callback.
            val dummyMapCallback: HashMap<String, String> = HashMap()
            val prebidCallback = R89BannerAndroidImplPrebidDemandCallback(tag, continuation, dummyMapCallback)

            prebidAdUnit.fetchDemand(dummyMapCallback, prebidCallback)
            // Auto refresh is stopped after the fetch, so each call requests demand once.
            prebidAdUnit.stopAutoRefresh()
        }
    }

    override fun loadAd(tag: String, keyValuesToAdd: Map<String, String>, adUnitId: String) {
        lastRequestedAdUnitId = adUnitId

        if (currentAdUnitId() == null) {
            // No ad view is displayed yet, so show this one.
            swapAdViewTo(adUnitId)
        }

        when {
            (adUnitId == adManagerAdView.adUnitId) -> {
                // The Ad Manager branch is checked first, so if both views share an id, only Ad
                // Manager loads. An id matching neither view loads nothing, but it still becomes
                // lastRequestedAdUnitId.
                if (adManagerAdRequest == null) {
                    R89LogUtil.e(tag, "AdManager Ad request is null.")
                    return
                }

                // The request object is reused, so old keys are cleared first; otherwise a
                // previous bid round's targeting would stay on it.
                adManagerAdRequest?.customTargeting?.clear()
                keyValuesToAdd.forEach { (key, value) -> adManagerAdRequest?.customTargeting?.putString(key, value) }

                R89LogUtil.d(tag, "AdManager REQUEST ->\n${adManagerAdRequest!!.asString(context, listOf(AdMobAdapter::class.java))}")
                adManagerAdView.loadAd(adManagerAdRequest!!)
            }
            (adUnitId == adMobAdView.adUnitId) -> {
                if (adMobAdRequest == null) {
                    R89LogUtil.e(tag, "AdMob Ad request is null.")
                    return
                }

                adMobAdRequest?.customTargeting?.clear()
                keyValuesToAdd.forEach { (key, value) -> adMobAdRequest?.customTargeting?.putString(key, value) }

                R89LogUtil.d(tag, "AdMob REQUEST ->\n${adMobAdRequest!!.asString(context, listOf(AdMobAdapter::class.java))}")
                adMobAdView.loadAd(adMobAdRequest!!)
            }
        }
    }

    /**
     * Returns the container, not an ad view, so later swaps never change the object the host
     * holds.
     */
    override fun getView(): Any {
        return adViewContainer
    }

    override fun getViewId(): String {
        return adViewContainer.id.toString()
    }

    /**
     * Both views are invalidated, including the one not currently attached.
     */
    override fun osInvalidate() {
        adManagerAdView.invalidate()
        adMobAdView.invalidate()

        adViewContainer.invalidate()
    }

    /**
     * Views are destroyed and the container is emptied first. The bidder units are then nulled, so
     * later null checks in the demand methods take their empty-map path.
     */
    override fun osDestroy() {
        // Clear context.
        context = null

        // Destroy views.
        adManagerAdView.destroy()
        adMobAdView.destroy()

        adViewContainer.invalidate()
        adViewContainer.removeAllViews()

        // Clear demand adapters.
        prebidBannerAdUnit?.destroy()
        prebidBannerAdUnit = null

        amazonBannerAdUnit?.stop()
        amazonBannerAdUnit = null
    }

    /**
     * Runs when a load ends. It logs an error if loadAd never ran and does nothing if that unit is
     * already displayed.
     */
    private fun displayLastRequestedAdView() {
        val adUnitToDisplay = lastRequestedAdUnitId

        if (adUnitToDisplay == null) {
            R89LogUtil.e(TAG, IllegalStateException("Can not display last requested Ad, adUnitId is null."))
            return
        }

        if (currentAdUnitId() == adUnitToDisplay) {
            R89LogUtil.v(TAG, "Last requested Ad is already displaying.")
            return
        }

        R89LogUtil.v(TAG, "Last requested Ad will be swapped and displayed.")

        swapAdViewTo(adUnitToDisplay)
    }

    /**
     * The Ad Manager id is matched first. An unknown id returns early and leaves the container
     * unchanged.
     */
    private fun swapAdViewTo(adUnitId: String) {
        val nextAdView: BaseAdView? = when (adUnitId) {
            adManagerAdView.adUnitId -> adManagerAdView
            adMobAdView.adUnitId -> adMobAdView
            else -> null
        } ?: return

        adViewContainer.removeAllViews()
        adViewContainer.addView(nextAdView)

        R89LogUtil.v(TAG, "Ad view was swapped to ".plus(adUnitNameBy(adUnitId)))
    }

    /**
     * sizeList is captured for the creative size listener of each loaded ad.
     */
    private fun createListener(sizeList: List<R89AdSize>): AdListener {
        return object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()

                // The swap happens first, so the size is read from whichever view the container
                // holds afterwards.
                displayLastRequestedAdView()

                val loadedAd: View? = currentAdView()
                // The size is read per concrete view type; any other child or an empty container
                // gives null.
                @Suppress("DEPRECATION")
                val adSize: AdSize? = when (loadedAd) {
                    is AdManagerAdView -> loadedAd.adSize
                    is AdView -> loadedAd.adSize
                    else -> null
                }

                // Detects the Prebid creative size of the loaded ad.
                AdViewUtils.findPrebidCreativeSize(
                    loadedAd,
                    R89BannerAndroidImplCreativeSizeListener(loadedAd, this@R89BannerAndroidImpl, adSize, sizeList)
                )

                internalEventListener.onLoaded()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)

                // A failure also triggers the swap, so a load that ends either way shows the
                // latest request.
                displayLastRequestedAdView()

                val requestFailedReason = loadAdError.toString()
                internalEventListener.onFailedToLoad(R89LoadError(requestFailedReason))
            }

            override fun onAdImpression() {
                super.onAdImpression()
                internalEventListener.onImpression()
            }

            override fun onAdClosed() {
                super.onAdClosed()
                internalEventListener.onClose()
            }

            override fun onAdClicked() {
                super.onAdClicked()
                internalEventListener.onClick()
            }

            override fun onAdOpened() {
                super.onAdOpened()
                internalEventListener.onOpen()
            }
        }
    }

    private fun createPaidEventListener(adView: BaseAdView): OnPaidEventListener {
        return OnPaidEventListener { adValue ->
            val microValue = (adValue.valueMicros).toDouble()
            val value = microValue / 1_000_000

            // Reports the unit id of the view captured when the listener was created, so each view
            // reports its own unit.
            internalPaidEventListener.onPaidEvent(adView.adUnitId, value, adValue.precisionType, adValue.currencyCode)
        }
    }

    @Suppress("SameParameterValue")
    private fun biasedRandom(decimalPlaces: Double, minRange: Double, maxRange: Double, bias: Double = 0.5): Double {
        val x = Random.nextDouble(minRange, maxRange)
        return decimalPlaces * x.pow(bias) + (1 - decimalPlaces) * x.pow(1 / bias)
    }

    @Suppress("unused")
    private fun simulatePaidEvent() {
        val adUnitId = currentAdUnitId()!!

        val value = when {
            (adUnitId == adManagerAdView.adUnitId) -> biasedRandom(0.020, 0.005, 0.025)
            (adUnitId == adMobAdView.adUnitId) -> biasedRandom(0.025, 0.010, 0.030)
            else -> 0.0
        }
        val decimalPlacesCode = 3
        val currencyCode = "USD"

        internalPaidEventListener.onPaidEvent(currentAdUnitId()!!, value, decimalPlacesCode, currencyCode)
    }

    private fun fetchPrebidSignals(prebidConfig: BannerPrebidConfiguration) {
        // Returns at once after the first call, so later configs never change the mapped values.
        if (alreadyFetchedPrebidSignals) { return }

        alreadyFetchedPrebidSignals = true

        // Each when below is an expression over an enum, so it must cover every value for the code
        // to compile.
        pbApiFromR89 = prebidConfig.r89PrebidSignalApi
            .map { r89PrebidSignalApi ->
                when (r89PrebidSignalApi) {
                    R89PrebidSignals.Api.VPAID_1 -> Signals.Api.VPAID_1
                    R89PrebidSignals.Api.VPAID_2 -> Signals.Api.VPAID_2
                    R89PrebidSignals.Api.MRAID_1 -> Signals.Api.MRAID_1
                    R89PrebidSignals.Api.MRAID_2 -> Signals.Api.MRAID_2
                    R89PrebidSignals.Api.MRAID_3 -> Signals.Api.MRAID_3
                    R89PrebidSignals.Api.OMID_1 -> Signals.Api.OMID_1
                    R89PrebidSignals.Api.ORMMA -> Signals.Api.ORMMA
                }
            }

        pbAdPositionFromR89 = when (prebidConfig.prebidAdPosition) {
            R89PrebidAdPosition.UNDEFINED -> AdPosition.UNDEFINED
            R89PrebidAdPosition.UNKNOWN -> AdPosition.UNKNOWN
            R89PrebidAdPosition.ABOVE_THE_FOLD -> AdPosition.ABOVE_THE_FOLD
            R89PrebidAdPosition.LOCKED -> AdPosition.LOCKED
            R89PrebidAdPosition.BELOW_THE_FOLD -> AdPosition.BELOW_THE_FOLD
            R89PrebidAdPosition.HEADER -> AdPosition.HEADER
            R89PrebidAdPosition.FOOTER -> AdPosition.FOOTER
            R89PrebidAdPosition.SIDEBAR -> AdPosition.SIDEBAR
            R89PrebidAdPosition.FULLSCREEN -> AdPosition.FULLSCREEN
        }
    }

    /**
     * Looks only at the first child and returns null when the container is empty or holds another
     * type.
     */
    private fun currentAdUnitId(): String? {
        return when (val adView = adViewContainer.children.firstOrNull()) {
            is AdManagerAdView -> adView.adUnitId
            is AdView -> adView.adUnitId
            else -> null
        }
    }

    private fun currentAdView(): View? {
        return adViewContainer.children.firstOrNull()
    }

    companion object {
        /**
         * Used by the display and swap logs; loadAd and the demand methods log with the caller's
         * tag instead.
         */
        private const val TAG = "R89Banner"
    }
}
