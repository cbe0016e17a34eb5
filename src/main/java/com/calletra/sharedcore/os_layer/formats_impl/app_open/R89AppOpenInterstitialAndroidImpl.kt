/*
 * Integrates app-open full-screen ads on Android, gathering header-bidding key values and loading
 * ads through the Google Mobile Ads SDK. configure builds reusable Ad Manager and, optionally,
 * AdMob requests. The suspending demand calls return DTB and Prebid bids as string maps. loadAd
 * writes those key values into the stored request's custom targeting and loads an AppOpenAd, whose
 * callbacks store the ad and forward load, display, impression, click and revenue events to
 * inherited listeners. osShow presents the stored ad on the most recently started Activity, which
 * a lifecycle subscription keeps current, and osDestroy drops the ad and bid units.
 */
package com.calletra.sharedcore.os_layer.formats_impl.app_open

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidSignals
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial.R89AppOpenInterstitial
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89PrebidAdPosition
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEventsCallBacks
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.ScreenLifecycleEvent
import com.calletra.sharedcore.domain_layer.frequency_cap.IFrequencyCap
import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.OptionSelectorFactory
import com.calletra.sharedcore.os_layer.extensions.asString

import java.util.EnumSet

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.prebid.mobile.BannerParameters
import org.prebid.mobile.InterstitialAdUnit
import org.prebid.mobile.Signals
import org.prebid.mobile.VideoParameters
import org.prebid.mobile.api.data.AdUnitFormat
import org.prebid.mobile.rendering.models.AdPosition

/**
 * Keeps one Activity reference that screen events replace, plus request, bid-unit and loaded-ad
 * state that later calls reuse, so calls on one instance build on each other rather than standing
 * alone.
 */
class R89AppOpenInterstitialAndroidImpl(
        activity: Activity,
        frequencyCap: IFrequencyCap,
        idfaFactory: IDFAFactory,
        dateFactory: R89DateFactory,
        appLifecycleTracker: AppLifecycleTracker,
        optionSelectorFactory: OptionSelectorFactory
) : R89AppOpenInterstitial(frequencyCap, idfaFactory, dateFactory, appLifecycleTracker, optionSelectorFactory) {

    companion object {
        private const val TAG = "R89AppOpenInterstitial"
    }

    /**
     * The application context outlives any single screen, so loads and request logging use it
     * rather than the Activity passed in.
     */
    private val applicationContext: Context = activity.applicationContext
    /**
     * Starts as the constructor's Activity and is replaced by every Activity whose screenStarted
     * event arrives; osShow presents the ad on it, so the ad appears on whichever screen started
     * last.
     */
    private var lastResumedActivity: Activity = activity
    private val appLifecycleEventsCallBacks: AppLifecycleEventsCallBacks

    /**
     * Subscribing in the initializer tracks screen starts from construction onward, before any ad
     * is loaded; the callbacks object is kept in a field so the same instance stays referenced.
     */
    init {
        appLifecycleEventsCallBacks = createAppLifecycleEventCallbacks()
        appLifecycleTracker.subscribe(appLifecycleEventsCallBacks)
    }

    /**
     * Both requests stay null until configure runs; the AdMob one also stays null when the
     * configuration has no AdMob unit id, and loadAd then skips that network.
     */
    private var adManagerAdRequest: AdManagerAdRequest? = null
    private var adMobAdRequest: AdRequest? = null

    /**
     * Both requests share the content URL, neighboring URLs and publisher-provided bundle, so
     * either network receives the same context signals. Calling configure again replaces the Ad
     * Manager request, but an AdMob request from an earlier call is kept when the new
     * configuration has no AdMob unit id.
     */
    override fun configure(adConfig: AppOpenInterstitialAdConfiguration) {

        val adManagerAdRequestBuilder = AdManagerAdRequest.Builder()
        val publisherProvidedBundle = Bundle()

        // Each signal becomes an integer-list entry under its own key, e.g. a key mapped to [1, 2]
        // is stored as an ArrayList holding 1 and 2; with no signals the empty bundle is still
        // attached below.
        if (adConfig.publisherProvidedSignals.isNotEmpty()) {
            for ((bundleKey, bundleValue) in adConfig.publisherProvidedSignals) {
                publisherProvidedBundle.putIntegerArrayList(bundleKey, ArrayList(bundleValue))
            }
        }

        if (adConfig.gamContentUrl != null)
            adManagerAdRequestBuilder.setContentUrl(adConfig.gamContentUrl)

        if (adConfig.gamNeighboringContentUrls.isNotEmpty())
            adManagerAdRequestBuilder.setNeighboringContentUrls(adConfig.gamNeighboringContentUrls)

        // Extras registered for AdMobAdapter are how the publisher-provided signals travel inside
        // the request.
        adManagerAdRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, publisherProvidedBundle)
        adManagerAdRequest = adManagerAdRequestBuilder.build()

        if (adConfig.adMobUnitId != null)
        {
            val adMobAdRequestBuilder = AdRequest.Builder()
            if (adConfig.gamContentUrl != null)
                adMobAdRequestBuilder.setContentUrl(adConfig.gamContentUrl)

            if (adConfig.gamNeighboringContentUrls.isNotEmpty())
                adMobAdRequestBuilder.setNeighboringContentUrls(adConfig.gamNeighboringContentUrls)

            adMobAdRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, publisherProvidedBundle)
            adMobAdRequest = adMobAdRequestBuilder.build()
        }


    }

    /**
     * Replaced by each getAmazonDemand call and set to null by osDestroy, which is how the
     * suspended block below tells that the format was destroyed.
     */
    private var amazonBannerAdUnit: DTBAdRequest? = null
    /**
     * Requests a single 320x480 video slot under the given slot id, reported for Ad Manager, and
     * suspends until the callback given to loadAd resumes the continuation with the bid key
     * values.
     */
    override suspend fun getAmazonDemand(tag: String, amazonSlotId: String): Map<String, String> {

        val adNetworkinfo = DTBAdNetworkInfo(DTBAdNetwork.GOOGLE_AD_MANAGER)
        amazonBannerAdUnit = DTBAdRequest(adNetworkinfo)

        @Suppress("DEPRECATION")
        amazonBannerAdUnit!!.setSizes(DTBAdSize.DTBVideo(320, 480, amazonSlotId))

        // The block runs right away on the calling thread; the continuation is resumed either here
        // with an empty map or later by the callback.
        return suspendCoroutine {
            // The ad unit is null once this format has been destroyed
            val amazonBannerAdUnit = amazonBannerAdUnit
            // Reading the field once into a local gives a stable reference for this check and the
            // call below, even if osDestroy clears the field meanwhile.
            if (amazonBannerAdUnit == null) {
                R89LogUtil.w(tag, "Amazon fetch demand failed -> R89Interstitial has been destroyed")
                it.resume(emptyMap())
            } else {
                amazonBannerAdUnit.loadAd(R89AppOpenInterstitialAndroidImplAmazonDemandCallback(tag, it))
            }
        }

    }

    /**
     * Recreated on the main dispatcher by every getPrebidDemand call and cleared by osDestroy
     * after its auto refresh is stopped.
     */
    private var prebidInterstitialAdUnit: InterstitialAdUnit? = null
    /**
     * Lets fetchPrebidSignals convert the configuration only on the first getPrebidDemand call;
     * later calls reuse those values even when passed a different configuration.
     */
    private var alreadyFetchedPrebidSignals: Boolean = false

    /**
     * Prebid-typed copies of the configured signals, filled once by fetchPrebidSignals; until then
     * they are null, except the ad position, which starts as UNDEFINED.
     */
    private var pbMimesFromR89: List<String>? = null
    private var pbPlacementFromR89: Signals.Placement? = null
    private var pbApiFromR89: List<Signals.Api>? = null
    private var pbPlaybackMethodFromR89: List<Signals.PlaybackMethod>? = null
    private var pbProtocolsFromR89: List<Signals.Protocols>? = null
    private var pbAdPositionFromR89: AdPosition? = AdPosition.UNDEFINED

    /**
     * Builds a new unit accepting banner and video, applies the cached signals plus this call's
     * bitrate, duration and GPID values, then suspends until the demand callback resumes. Bitrate,
     * duration and GPID follow each call's configuration, while MIME types, placement, APIs,
     * playback methods, protocols and position come only from the first.
     */
    override suspend fun getPrebidDemand(
        tag: String,
        prebidConfig: AppOpenInterstitialPrebidConfiguration
    ): Map<String, String> {

        val adFormats: EnumSet<AdUnitFormat> = EnumSet.of(AdUnitFormat.BANNER, AdUnitFormat.VIDEO)
        // Creation and impression-tracker activation run on Dispatchers.Main; the rest of the
        // setup continues on the caller's dispatcher once withContext returns.
        withContext(Dispatchers.Main) {
            prebidInterstitialAdUnit = InterstitialAdUnit(prebidConfig.pbConfigId, adFormats)
            prebidInterstitialAdUnit?.activateInterstitialPrebidImpressionTracker()
        }

        // Must run before the parameters are built, because on the first call it fills the fields
        // they read.
        fetchPrebidSignals(prebidConfig)

        // Prebid banner
        prebidInterstitialAdUnit?.let {
            // Banner bids receive only the API list; the video parameters below carry the full
            // signal set.
            val bannerParams = BannerParameters()
            bannerParams.api = pbApiFromR89
            it.bannerParameters = bannerParams
        }

        // Prebid video
        prebidInterstitialAdUnit?.let {
            val videoParams = VideoParameters(pbMimesFromR89)
            videoParams.placement = pbPlacementFromR89
            videoParams.api = pbApiFromR89
            videoParams.maxBitrate = prebidConfig.r89MaxBitrate
            videoParams.minBitrate = prebidConfig.r89MinBitrate
            videoParams.maxDuration = prebidConfig.r89MaxDuration
            videoParams.minDuration = prebidConfig.r89MinDuration
            videoParams.playbackMethod = pbPlaybackMethodFromR89
            videoParams.protocols = pbProtocolsFromR89
            it.videoParameters = videoParams
        }

        // General options that affect banner and video
        prebidInterstitialAdUnit?.pbAdSlot = prebidConfig.prebidGPID
        prebidInterstitialAdUnit?.gpid = prebidConfig.prebidGPID
        prebidInterstitialAdUnit?.configuration?.adPosition = pbAdPositionFromR89

        return suspendCoroutine {
            // The ad unit is null once this format has been destroyed
            val prebidInterstitialAdUnit = prebidInterstitialAdUnit
            if (prebidInterstitialAdUnit == null) {
                R89LogUtil.w(tag, "Prebid fetch demand failed -> R89Interstitial has been destroyed")
                it.resume(emptyMap())
            } else {
                // fetchDemand fills the given map with the prebid demand
                val prebidDemandHashMap: HashMap<String, String> = HashMap()
                // The callback gets the same map instance, so it can resume with the values
                // fetchDemand wrote into it.
                prebidInterstitialAdUnit.fetchDemand(prebidDemandHashMap, R89AppOpenInterstitialAndroidImplPrebidDemandCallback(tag, it, prebidDemandHashMap))
            }
        }

    }

    /**
     * Recorded before each load and read by the paid-event listener when an event fires, so
     * revenue is attributed to the most recently requested unit id.
     */
    private var lastRequestedAdUnitId: String? = null

    /**
     * Chooses the network from the unit id; an id matching neither check is recorded but nothing
     * is loaded. The stored request is reused, so its custom targeting is cleared first to drop
     * the previous load's key values, then refilled from keyValuesToAdd. Each load gets a fresh
     * callback, and any load that succeeds stores its ad in appOpenAd.
     */
    override fun loadAd(tag: String, adUnitId: String, keyValuesToAdd: Map<String, String>) {

        lastRequestedAdUnitId = adUnitId

        when {
            // Checked first, so an id that passes both checks loads through Ad Manager.
            isAdManagerUnitId(adUnitId) -> {
                // Without a prior configure the request is null, and the load is skipped after
                // logging, with no failure event sent to the listener.
                val adManagerRequest: AdManagerAdRequest = adManagerAdRequest ?: run {
                    R89LogUtil.e(tag, "AdManager Ad request is null.")
                    return
                }
                adManagerRequest.customTargeting.clear()
                for ((key, value) in keyValuesToAdd) {
                    adManagerRequest.customTargeting.putString(key, value)
                }
                // An AdManagerAdRequest is an AdRequest, so both branches use the same
                // AppOpenAd.load signature.
                val adRequest: AdRequest = adManagerRequest

                R89LogUtil.d(tag, "AdManager REQUEST ->\n" + adRequest.asString(applicationContext, listOf(
                    AdMobAdapter::class.java)))

                AppOpenAd.load(applicationContext, adUnitId, adRequest, createAdListener())
            }
            isAdMobUnitId(adUnitId) -> {

                // Null whenever configure never saw an AdMob unit id; the load is then skipped
                // with only a log entry.
                val adMobRequest: AdRequest = adMobAdRequest ?: run {
                    R89LogUtil.e(tag, "AdMob Ad request is null.")
                    return
                }
                adMobRequest.customTargeting.clear()
                for ((key, value) in keyValuesToAdd) {
                    adMobRequest.customTargeting.putString(key, value)
                }

                R89LogUtil.d(tag, "AdManager REQUEST ->\n" + adMobRequest.asString(applicationContext, listOf(
                    AdMobAdapter::class.java)))

                AppOpenAd.load(applicationContext, adUnitId, adMobRequest, createAdListener())
            }
        }
    }

    /**
     * Set by the load callback on success and cleared by osDestroy; null means there is nothing to
     * show.
     */
    private var appOpenAd: AppOpenAd? = null

    /**
     * Reports through onError when no ad is loaded or when show throws, with fallback text if the
     * exception has no message; failures during display arrive later through the full-screen
     * callback instead.
     */
    override fun osShow(onError: (String) -> Unit) {
        try {
            appOpenAd?.apply {
                this.show(lastResumedActivity)
            } ?: run {
                onError("AppOpen adView is null")
            }
        } catch (e: Throwable) {
            onError.invoke(e.message ?: "Failed to show App Open Ad.")
        }
    }

    private fun biasedRandom(weight: Double, low: Double, high: Double, exponent: Double = 0.5): Double {
        val u = Random.nextDouble(low, high)
        return weight * Math.pow(u, exponent) + (1 - weight) * Math.pow(u, 1.0 / exponent)
    }

    private fun simulatePaidEvent(adUnitId: String) {
        val paidRevenue = if (isAdManagerUnitId(adUnitId)) biasedRandom(weight = 0.75, low = 0.60, high = 0.90, exponent = 1.0)
        else if (isAdMobUnitId(adUnitId)) biasedRandom(weight = 0.8, low = 0.65, high = 0.90, exponent = 0.9)
        else 0.0

        internalPaidEventListener.onPaidEvent(adUnitId, paidRevenue, 0, "USD")
    }

    /**
     * Stops the Prebid unit's refresh before dropping it, then drops the loaded ad and the DTB
     * request; demand calls that read the cleared fields afterwards return empty maps.
     */
    override fun osDestroy() {

        prebidInterstitialAdUnit?.stopAutoRefresh()
        prebidInterstitialAdUnit = null

        appOpenAd = null

        amazonBannerAdUnit = null
    }

    /**
     * Only Activity screen objects are kept; other screen objects leave the previous Activity in
     * place.
     */
    private fun createAppLifecycleEventCallbacks(): AppLifecycleEventsCallBacks {
        return object : AppLifecycleEventsCallBacks() {
            override fun screenStarted(event: ScreenLifecycleEvent) {
                super.screenStarted(event)
                if (event.screenObject is Activity)
                    lastResumedActivity = event.screenObject
            }
        }
    }

    /**
     * On success it stores the ad and attaches the full-screen and paid-event listeners before
     * reporting onLoaded, so a show triggered by that report already has them in place; load
     * failures pass on the error's string form.
     */
    private fun createAdListener(): AppOpenAd.AppOpenAdLoadCallback {
        return object: AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(appOpenAd: AppOpenAd) {
                super.onAdLoaded(appOpenAd)
                this@R89AppOpenInterstitialAndroidImpl.appOpenAd = appOpenAd
                this@R89AppOpenInterstitialAndroidImpl.appOpenAd!!.fullScreenContentCallback = createFullScreenListener()
                this@R89AppOpenInterstitialAndroidImpl.appOpenAd!!.onPaidEventListener = createGooglePaidEventListener()
                internalEventListener.onLoaded()
            }
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                internalEventListener.onFailedToLoad(R89LoadError(loadAdError.toString()))
            }
        }
    }

    /**
     * Forwards each full-screen callback one-to-one to the inherited event listener; dismissal
     * does not clear appOpenAd here.
     */
    private fun createFullScreenListener(): FullScreenContentCallback {
        return object : FullScreenContentCallback()
        {
            override fun onAdImpression() {
                super.onAdImpression()
                internalEventListener.onImpression()
            }
            override fun onAdClicked() {
                super.onAdClicked()
                internalEventListener.onClick()
            }
            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                internalEventListener.onAdDismissedFullScreenContent()
            }
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                internalEventListener.onAdFailedToShowFullScreen(adError.toString())
            }
            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                internalEventListener.onOpen()
            }
        }
    }

    /**
     * Revenue arrives in micros and is divided by 1,000,000, e.g. 1,250,000 micros becomes 1.25 in
     * the reported currency; precision type and currency code pass through unchanged.
     */
    private fun createGooglePaidEventListener(): OnPaidEventListener {
        return OnPaidEventListener { adValue ->
            val adValueConverted = adValue.valueMicros.toDouble() / 1_000_000 // It's in micros
            val preCisionType     = adValue.precisionType
            val currencyCode      = adValue.currencyCode

            // Read when the event fires, so an earlier ad that reports revenue after a newer load
            // is attributed to the newer unit id.
            val adUnitId = lastRequestedAdUnitId

            internalPaidEventListener.onPaidEvent(
                adUnitId = adUnitId,
                value = adValueConverted,
                precisionType = preCisionType,
                currencyCode = currencyCode
            )
        }
    }

    /**
     * Converts each configured value to the Prebid entry of the same name. Each when is used as an
     * expression over the enum, so an entry added there will not compile until it gets a case
     * here.
     */
    private fun fetchPrebidSignals(prebidConfig: AppOpenInterstitialPrebidConfiguration) {

        if (alreadyFetchedPrebidSignals) {
            return
        }

        // Set before converting, so every later call returns at the check above, even with a
        // different configuration.
        alreadyFetchedPrebidSignals = true

        // ---------- VIDEO REQUEST PARAMS ---------- //

        pbMimesFromR89 = prebidConfig.r89PrebidMimeTypes.map { r89PrebidMime ->
            r89PrebidMime.mimeStr
        }

        pbPlacementFromR89 = when (prebidConfig.r89PrebidSignalPlacement) {
            R89PrebidSignals.Placement.InStream    -> Signals.Placement.InStream
            R89PrebidSignals.Placement.InBanner    -> Signals.Placement.InBanner
            R89PrebidSignals.Placement.InArticle   -> Signals.Placement.InArticle
            R89PrebidSignals.Placement.InFeed      -> Signals.Placement.InFeed
            R89PrebidSignals.Placement.Interstitial -> Signals.Placement.Interstitial
            R89PrebidSignals.Placement.Slider      -> Signals.Placement.Slider
            R89PrebidSignals.Placement.Floating    -> Signals.Placement.Floating
        }

        // Preserves list order and duplicates; an empty configuration yields an empty list rather
        // than null.
        pbApiFromR89 = prebidConfig.r89PrebidSignalApi.map { r89PrebidSignalApi ->
            when (r89PrebidSignalApi) {
                R89PrebidSignals.Api.VPAID_1   -> Signals.Api.VPAID_1
                R89PrebidSignals.Api.VPAID_2   -> Signals.Api.VPAID_2
                R89PrebidSignals.Api.MRAID_1   -> Signals.Api.MRAID_1
                R89PrebidSignals.Api.MRAID_2   -> Signals.Api.MRAID_2
                R89PrebidSignals.Api.MRAID_3   -> Signals.Api.MRAID_3
                R89PrebidSignals.Api.OMID_1    -> Signals.Api.OMID_1
                R89PrebidSignals.Api.ORMMA     -> Signals.Api.ORMMA
            }
        }

        pbPlaybackMethodFromR89 = prebidConfig.r89PrebidSignalPlaybackMethod.map { r89PrebidSignalPlaybackMethod ->
            when (r89PrebidSignalPlaybackMethod) {
                R89PrebidSignals.PlaybackMethod.AutoPlaySoundOn  -> Signals.PlaybackMethod.AutoPlaySoundOn
                R89PrebidSignals.PlaybackMethod.AutoPlaySoundOff -> Signals.PlaybackMethod.AutoPlaySoundOff
                R89PrebidSignals.PlaybackMethod.ClickToPlay      -> Signals.PlaybackMethod.ClickToPlay
                R89PrebidSignals.PlaybackMethod.MouseOver        -> Signals.PlaybackMethod.MouseOver
                R89PrebidSignals.PlaybackMethod.EnterSoundOn     -> Signals.PlaybackMethod.EnterSoundOn
                R89PrebidSignals.PlaybackMethod.EnterSoundOff    -> Signals.PlaybackMethod.EnterSoundOff
            }
        }

        pbProtocolsFromR89 = prebidConfig.r89PrebidSignalProtocols.map { r89PrebidSignalProtocol ->
            when (r89PrebidSignalProtocol) {
                R89PrebidSignals.Protocols.VAST_1_0       -> Signals.Protocols.VAST_1_0
                R89PrebidSignals.Protocols.VAST_2_0       -> Signals.Protocols.VAST_2_0
                R89PrebidSignals.Protocols.VAST_3_0       -> Signals.Protocols.VAST_3_0
                R89PrebidSignals.Protocols.VAST_1_0_Wrapper -> Signals.Protocols.VAST_1_0_Wrapper
                R89PrebidSignals.Protocols.VAST_2_0_Wrapper -> Signals.Protocols.VAST_2_0_Wrapper
                R89PrebidSignals.Protocols.VAST_3_0_Wrapper -> Signals.Protocols.VAST_3_0_Wrapper
                R89PrebidSignals.Protocols.VAST_4_0       -> Signals.Protocols.VAST_4_0
                R89PrebidSignals.Protocols.VAST_4_0_Wrapper -> Signals.Protocols.VAST_4_0_Wrapper
                R89PrebidSignals.Protocols.DAAST_1_0      -> Signals.Protocols.DAAST_1_0
                R89PrebidSignals.Protocols.DAAST_1_0_WRAPPER -> Signals.Protocols.DAAST_1_0_WRAPPER
            }
        }

        // ---------- AD PROPERTIES ---------- //

        pbAdPositionFromR89 = when (prebidConfig.r89PrebidAdPosition) {

            R89PrebidAdPosition.UNDEFINED    -> AdPosition.UNDEFINED
            R89PrebidAdPosition.UNKNOWN      -> AdPosition.UNKNOWN
            R89PrebidAdPosition.ABOVE_THE_FOLD -> AdPosition.ABOVE_THE_FOLD
            R89PrebidAdPosition.LOCKED       -> AdPosition.LOCKED
            R89PrebidAdPosition.BELOW_THE_FOLD -> AdPosition.BELOW_THE_FOLD
            R89PrebidAdPosition.HEADER       -> AdPosition.HEADER
            R89PrebidAdPosition.FOOTER       -> AdPosition.FOOTER
            R89PrebidAdPosition.SIDEBAR      -> AdPosition.SIDEBAR
            R89PrebidAdPosition.FULLSCREEN   -> AdPosition.FULLSCREEN
        }
    }


}
