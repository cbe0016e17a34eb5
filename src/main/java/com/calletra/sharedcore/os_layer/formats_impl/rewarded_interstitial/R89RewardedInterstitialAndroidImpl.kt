/*
 * Requests, loads and shows rewarded interstitial ads on Android through Google Ad Manager or
 * AdMob, and gathers Prebid video header-bidding demand beforehand. configure builds the two
 * reusable ad requests, getPrebidDemand returns key-values from Prebid, and loadAd copies those
 * key-values into the matching request's custom targeting before loading. The ad unit id stored by
 * loadAd is shared state: the load callback uses it to decide which slot holds the loaded ad, and
 * osShow uses it to decide which slot to show. Load, show and revenue callbacks are forwarded to
 * the inherited internal listeners, and osDestroy releases the Prebid unit and both loaded ads.
 */
package com.calletra.sharedcore.os_layer.formats_impl.rewarded_interstitial

import android.app.Activity
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidSignals
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial.R89RewardedInterstitial
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89PrebidAdPosition
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.frequency_cap.IFrequencyCap
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.OptionSelectorFactory
import com.calletra.sharedcore.os_layer.extensions.asString
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.prebid.mobile.RewardedVideoAdUnit
import org.prebid.mobile.Signals
import org.prebid.mobile.VideoParameters
import org.prebid.mobile.rendering.models.AdPosition

/**
 * Holds the Activity for showing ads, and uses its Application context for loading requests.
 */
internal class R89RewardedInterstitialAndroidImpl(
    private val activity: Activity,
    frequencyCap: IFrequencyCap,
    idfaFactory: IDFAFactory,
    optionSelectorFactory: OptionSelectorFactory
) : R89RewardedInterstitial(frequencyCap, idfaFactory, optionSelectorFactory) {

    // android specifics
    private var adManagerAdRequest: AdManagerAdRequest? = null
    /**
     * Set only by the load callback when the stored id is an Ad Manager id, and cleared on load
     * failure or destroy.
     */
    private var adManagerRewardedAd: RewardedAd? = null
    /**
     * Stays null unless configure saw an AdMob unit id, so AdMob loads then only log an error.
     */
    private var adMobAdRequest: AdRequest? = null
    private var adMobRewardedAd: RewardedAd? = null
    /**
     * Written by every loadAd call before its unit-type check, and read later by the load
     * callback, osShow and the paid-event listener.
     */
    private var lastRequestedAdUnitId: String? = null

    /// --------------- Prebid ---------------
    private var prebidRewardAdUnit: RewardedVideoAdUnit? = null

    // will be initialized once
    private var alreadyFetchedPrebidSignals: Boolean = false
    /**
     * These converted signals stay null until fetchPrebidSignals first runs, and keep their first
     * values afterwards.
     */
    private var pbMimesFromR89: List<String>? = null
    private var pbPlacementFromR89: Signals.Placement? = null
    private var pbPlcmntFromR89: Signals.Plcmt? = null
    private var pbApiFromR89: List<Signals.Api>? = null
    private var pbPlaybackMethodFromR89: List<Signals.PlaybackMethod>? = null
    private var pbProtocolsFromR89: List<Signals.Protocols>? = null
    /**
     * Sent as UNDEFINED if demand is built before the signals have been converted.
     */
    private var pbAdPositionFromR89: AdPosition = AdPosition.UNDEFINED

    /**
     * Must run before loadAd, because loadAd only reuses the requests built here and never creates
     * them.
     */
    override fun configure(adConfig: RewardedGoogleAdConfiguration) {
        // One bundle is shared by both requests, so both carry the same publisher-provided signals
        // as network extras.
        val bundle = Bundle()
        adManagerAdRequest = AdManagerAdRequest.Builder().apply {
            if (adConfig.publisherProvidedSignals.isNotEmpty()) {
                for ((key, valueList) in adConfig.publisherProvidedSignals) {
                    // Each signal key maps to its list of integer values, copied into an ArrayList
                    // because the Bundle API takes that type.
                    bundle.putIntegerArrayList(key, ArrayList(valueList))
                }
            }

            if (adConfig.gamContentUrl != null) {
                this.setContentUrl(adConfig.gamContentUrl)
            }

            if (adConfig.gamNeighboringContentUrls.isNotEmpty()) {
                this.setNeighboringContentUrls(adConfig.gamNeighboringContentUrls)
            }

            // Added even when no signals were given, so the request always has an empty or filled
            // extras bundle for the AdMob adapter.
            addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
        }.build()

        // add the same for AdMob if you need to use AdMob
        if (adConfig.adMobUnitId != null) {
            // The AdMob request gets the same content URLs and extras but no custom targeting yet,
            // since loadAd fills that in.
            adMobAdRequest = AdRequest.Builder().apply {
                if (adConfig.gamContentUrl != null) {
                    this.setContentUrl(adConfig.gamContentUrl)
                }
                if (adConfig.gamNeighboringContentUrls.isNotEmpty()) {
                    this.setNeighboringContentUrls(adConfig.gamNeighboringContentUrls)
                }
                addNetworkExtrasBundle(AdMobAdapter::class.java, bundle)
            }.build()
        }
    }

    /**
     * Builds a new Prebid unit for each call, then suspends until the demand fetch completes and
     * returns the Prebid key-values, or an empty map.
     */
    override suspend fun getPrebidDemand(
        tag: String,
        prebidConfig: RewardedPrebidConfiguration
    ): Map<String, String> {
        // 1. create a new prebid adUnit
        withContext(Dispatchers.Main) {
            // Created on the main dispatcher and replaces any earlier unit without destroying it.
            prebidRewardAdUnit = RewardedVideoAdUnit(
                prebidConfig.pbConfigId,
            )
        }

        // Prebid configuration
        fetchPrebidSignals(prebidConfig)

        // Skipped if osDestroy cleared the unit after it was created above.
        prebidRewardAdUnit?.let { bannerAdUnit ->
            val videoParameters = VideoParameters(pbMimesFromR89)
            videoParameters.placement = pbPlacementFromR89
            videoParameters.plcmt = pbPlcmntFromR89
            videoParameters.api = pbApiFromR89
            videoParameters.maxBitrate = prebidConfig.r89MaxBitrate
            videoParameters.minBitrate = prebidConfig.r89MinBitrate
            videoParameters.maxDuration = prebidConfig.r89MaxDuration
            videoParameters.minDuration = prebidConfig.r89MinDuration
            videoParameters.playbackMethod = pbPlaybackMethodFromR89
            videoParameters.protocols = pbProtocolsFromR89
            bannerAdUnit.videoParameters = videoParameters
        }

        // The GPID is sent both as the ad slot and as the gpid field.
        prebidRewardAdUnit?.pbAdSlot = prebidConfig.prebidGPID
        prebidRewardAdUnit?.gpid = prebidConfig.prebidGPID
        prebidRewardAdUnit?.configuration?.adPosition = pbAdPositionFromR89

        return suspendCoroutine { continuation ->
            if (prebidRewardAdUnit == null) {
                R89LogUtil.w(
                    tag,
                    "Prebid fetch demand failed -> R89Rewarded has been destroyed"
                )
                continuation.resume(emptyMap())
                return@suspendCoroutine
            }

            // Filled by fetchDemand with the Prebid targeting key-values.
            val adRequest: HashMap<String, String> = HashMap()

            // The callback receives the continuation and this same map, so resuming the coroutine
            // is left to that callback.
            prebidRewardAdUnit?.fetchDemand(
                adRequest,
                R89RewardedInterstitialAndroidImplPrebidDemandCallback(
                    tag,
                    continuation,
                    adRequest
                )
            )
        }
    }

    /**
     * Picks Ad Manager or AdMob from the form of the ad unit id, and replaces the chosen request's
     * targeting with keyValuesToAdd before loading.
     */
    override fun loadAd(
        tag: String,
        adUnitId: String,
        keyValuesToAdd: Map<String, String>
    ) {
        // Stored before the type check, so an id matching neither type still becomes the id that
        // osShow and the load callback go by, while nothing is loaded.
        lastRequestedAdUnitId = adUnitId

        when {
            isAdManagerUnitId(adUnitId) -> {
                adManagerAdRequest?.let { adRequest ->
                    adRequest.customTargeting.clear()
                    for ((key, value) in keyValuesToAdd) {
                        adRequest.customTargeting.putString(key, value)
                    }


                    // Builds a readable dump of the request for the debug log only, and has no
                    // effect on loading.
                    val logInfo = adRequest.asString(
                        activity.application,
                        listOf(AdMobAdapter::class.java)
                    )
                    R89LogUtil.d(tag, "AdManager REQUEST ->\n" + logInfo)

                    // Each load gets a new callback, and its result is stored in a slot chosen
                    // later in onAdLoaded.
                    RewardedAd.load(
                        activity.application, adUnitId, adRequest, createAdListener()
                    )
                } ?: R89LogUtil.e(tag, "AdManager Ad request is null.")
            }

            isAdMobUnitId(adUnitId) -> {
                adMobAdRequest?.let { adRequest ->
                    adRequest.customTargeting.clear()
                    for ((key, value) in keyValuesToAdd) {
                        adRequest.customTargeting.putString(key, value)
                    }


                    val logInfo = adRequest.asString(
                        activity.application,
                        listOf(AdMobAdapter::class.java)
                    )
                    R89LogUtil.d(tag, "AdMob REQUEST ->\n" + logInfo)

                    RewardedAd.load(
                        activity.application, adUnitId, adRequest, createAdListener()
                    )
                } ?: R89LogUtil.e(tag, "AdMob Ad request is null.")
            }
        }
    }

    /**
     * Shows whichever loaded ad matches the most recent loadAd id, and reports through onError
     * when there is nothing to show.
     */
    override fun osShow(
        onError: (errorMessage: String) -> Unit
    ) {
        // Copied to a local so the null check and the type checks below all see the same value.
        val lastAdUnitId = lastRequestedAdUnitId

        if (lastAdUnitId == null) {
            onError("Last requested ad unit is null.")
            return
        }

        when {
            isAdManagerUnitId(lastAdUnitId) -> {
                // Null here means either the load has not finished, it failed, or osDestroy ran.
                adManagerRewardedAd?.let { ad ->
                    ad.show(activity) { rewardItem ->
                        internalEventListener.onRewardEarned(
                            rewardAmount = rewardItem.amount,
                            rewardType = rewardItem.type
                        )
                    }
                } ?: onError("Ad manager interstitial adView is null.")
            }

            // If the id matches neither type, neither branch runs and onError is not called.
            isAdMobUnitId(lastAdUnitId) -> {
                adMobRewardedAd?.let { ad ->
                    ad.show(activity) { rewardItem ->
                        internalEventListener.onRewardEarned(
                            rewardAmount = rewardItem.amount,
                            rewardType = rewardItem.type
                        )
                    }
                } ?: onError("AdMob interstitial adView is null.")
            }
        }
    }

    /**
     * The two ad requests and lastRequestedAdUnitId are kept, so a later loadAd can run without
     * calling configure again.
     */
    override fun osDestroy() {
        // Refresh is stopped before destroy, and the field is nulled so a demand fetch in progress
        // sees the destroyed state.
        prebidRewardAdUnit?.stopAutoRefresh()
        prebidRewardAdUnit?.destroy()
        prebidRewardAdUnit = null

        // kills reference
        adManagerRewardedAd = null
        adMobRewardedAd = null
    }

    /// --------------------
    /// Helper functions
    /// --------------------

    private fun createAdListener(): RewardedAdLoadCallback {
        // Every loadAd gets its own instance, but all instances write to the same two shared ad
        // fields.
        return object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                super.onAdLoaded(ad)

                // The slot is chosen from whatever id the latest loadAd stored at the time this
                // runs, not from the id of the request that loaded.
                val lastAdUnitId = lastRequestedAdUnitId
                if (lastAdUnitId == null) {
                    R89LogUtil.e("Rewarded", "Last requested ad unit is null when ad loaded.")
                    return
                }

                when {
                    isAdManagerUnitId(lastAdUnitId) -> {
                        // Both listeners are attached before onLoaded, so impression, click and
                        // revenue events are caught once the ad is shown.
                        adManagerRewardedAd = ad
                        adManagerRewardedAd!!.fullScreenContentCallback =
                            createFullScreenListener()
                        adManagerRewardedAd!!.onPaidEventListener = createPaidEventListener()
                    }

                    isAdMobUnitId(lastAdUnitId) -> {
                        adMobRewardedAd = ad
                        adMobRewardedAd!!.fullScreenContentCallback =
                            createFullScreenListener()
                        adMobRewardedAd!!.onPaidEventListener = createPaidEventListener()
                    }
                }

                // Called even when the id matches neither type, in which case the ad is stored in
                // neither slot.
                internalEventListener.onLoaded()
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)

                // todo better error?
                val androidErr = adError.toString()

                // Both slots are cleared, so a show after a failed load reports a null ad and does
                // not show an older one.
                adManagerRewardedAd = null
                adMobRewardedAd = null

                // The SDK error's string form is passed on as the only error detail.
                internalEventListener.onFailedToLoad(
                    error = R89LoadError(
                        message = androidErr
                    )
                )
            }
        }
    }

    /**
     * Forwards each full-screen lifecycle event one-to-one to the internal listener, with show
     * failures passed on as the SDK error's string.
     */
    private fun createFullScreenListener(): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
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
                internalEventListener.onAdFailedToShowFullScreen(
                    adError.toString()
                )
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                // Showing the ad content is reported as the open event.
                internalEventListener.onOpen()
            }
        }
    }

    /**
     * Converts revenue from micros to currency units, for example 1,500,000 micros gives 1.5, and
     * tags it with the last requested id, which may be null.
     */
    private fun createPaidEventListener(): OnPaidEventListener {
        return OnPaidEventListener { adValue ->
            val value: Double = adValue.valueMicros.toDouble() / 1000000

            internalPaidEventListener.onPaidEvent(
                adUnitId = lastRequestedAdUnitId,
                value = value,
                precisionType = adValue.precisionType,
                currencyCode = adValue.currencyCode
            )
        }
    }

    /**
     * Maps the shared signal enums onto the matching Prebid SDK values case by case, once per
     * instance.
     */
    private fun fetchPrebidSignals(prebidConfig: RewardedPrebidConfiguration) {
        // must be done only once !!
        if (alreadyFetchedPrebidSignals) {
            return
        }
        // The flag is set before any conversion, so the conversion is not attempted again on later
        // calls.
        alreadyFetchedPrebidSignals = true

        pbMimesFromR89 = prebidConfig.r89PrebidMimeTypes.map { it.mimeStr }
        // Placement and plcmnt must be set in the config, since the non-null assertions throw
        // otherwise.
        pbPlacementFromR89 = when (prebidConfig.r89PrebidSignalPlacement!!) {
            R89PrebidSignals.Placement.InStream -> Signals.Placement.InStream
            R89PrebidSignals.Placement.InBanner -> Signals.Placement.InBanner
            R89PrebidSignals.Placement.InArticle -> Signals.Placement.InArticle
            R89PrebidSignals.Placement.InFeed -> Signals.Placement.InFeed
            R89PrebidSignals.Placement.Interstitial -> Signals.Placement.Interstitial
            R89PrebidSignals.Placement.Slider -> Signals.Placement.Slider
            R89PrebidSignals.Placement.Floating -> Signals.Placement.Floating
        }

        pbPlcmntFromR89 = when (prebidConfig.r89PrebidSignalPlcmnt!!) {
            R89PrebidSignals.Plcmnt.InStream -> Signals.Plcmt.InStream
            R89PrebidSignals.Plcmnt.AccompanyingContent -> Signals.Plcmt.AccompanyingContent
            R89PrebidSignals.Plcmnt.Interstitial -> Signals.Plcmt.Interstitial
            R89PrebidSignals.Plcmnt.NoContent -> Signals.Plcmt.NoContent
            R89PrebidSignals.Plcmnt.Standalone -> Signals.Plcmt.Standalone
        }

        // The lists keep the config's order and duplicates, and an empty list maps to an empty
        // list.
        pbApiFromR89 = prebidConfig.r89PrebidSignalApi.map { it ->
            when (it) {
                R89PrebidSignals.Api.VPAID_1 -> Signals.Api.VPAID_1
                R89PrebidSignals.Api.VPAID_2 -> Signals.Api.VPAID_2
                R89PrebidSignals.Api.MRAID_1 -> Signals.Api.MRAID_1
                R89PrebidSignals.Api.MRAID_2 -> Signals.Api.MRAID_2
                R89PrebidSignals.Api.MRAID_3 -> Signals.Api.MRAID_3
                R89PrebidSignals.Api.OMID_1 -> Signals.Api.OMID_1
                R89PrebidSignals.Api.ORMMA -> Signals.Api.ORMMA
            }
        }

        pbPlaybackMethodFromR89 =
            prebidConfig.r89PrebidSignalPlaybackMethod.map { it ->
                when (it) {
                    R89PrebidSignals.PlaybackMethod.AutoPlaySoundOn -> Signals.PlaybackMethod.AutoPlaySoundOn
                    R89PrebidSignals.PlaybackMethod.AutoPlaySoundOff -> Signals.PlaybackMethod.AutoPlaySoundOff
                    R89PrebidSignals.PlaybackMethod.ClickToPlay -> Signals.PlaybackMethod.ClickToPlay
                    R89PrebidSignals.PlaybackMethod.MouseOver -> Signals.PlaybackMethod.MouseOver
                    R89PrebidSignals.PlaybackMethod.EnterSoundOn -> Signals.PlaybackMethod.EnterSoundOn
                    R89PrebidSignals.PlaybackMethod.EnterSoundOff -> Signals.PlaybackMethod.EnterSoundOff
                }
            }
        pbProtocolsFromR89 = prebidConfig.r89PrebidSignalProtocols.map { signalProtocol ->
            when (signalProtocol) {
                R89PrebidSignals.Protocols.VAST_1_0 -> Signals.Protocols.VAST_1_0
                R89PrebidSignals.Protocols.VAST_2_0 -> Signals.Protocols.VAST_2_0
                R89PrebidSignals.Protocols.VAST_3_0 -> Signals.Protocols.VAST_3_0
                R89PrebidSignals.Protocols.VAST_1_0_Wrapper -> Signals.Protocols.VAST_1_0_Wrapper
                R89PrebidSignals.Protocols.VAST_2_0_Wrapper -> Signals.Protocols.VAST_2_0_Wrapper
                R89PrebidSignals.Protocols.VAST_3_0_Wrapper -> Signals.Protocols.VAST_3_0_Wrapper
                R89PrebidSignals.Protocols.VAST_4_0 -> Signals.Protocols.VAST_4_0
                R89PrebidSignals.Protocols.VAST_4_0_Wrapper -> Signals.Protocols.VAST_4_0_Wrapper
                R89PrebidSignals.Protocols.DAAST_1_0 -> Signals.Protocols.DAAST_1_0
                R89PrebidSignals.Protocols.DAAST_1_0_WRAPPER -> Signals.Protocols.DAAST_1_0_WRAPPER
            }
        }

        // Unlike placement, the ad position needs no assertion here, and each of its values has a
        // matching Prebid position.
        pbAdPositionFromR89 = when(prebidConfig.r89PrebidAdPosition) {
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
}
