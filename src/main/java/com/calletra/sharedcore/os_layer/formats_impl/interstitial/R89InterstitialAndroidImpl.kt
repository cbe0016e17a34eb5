/*
 * Loads and shows a full-screen interstitial through Google Mobile Ads and collects header-bidding
 * demand from Amazon and Prebid. getAmazonDemand and getPrebidDemand each suspend until an SDK
 * callback resumes them with a key-value map, or resume at once with an empty map when osDestroy
 * has cleared their request. loadAd puts the given key-values into the shared Ad Manager request's
 * targeting and loads. The loaded ad stays in interstitialAd until it is dismissed, fails to show,
 * or osDestroy runs. Its full-screen events are forwarded to internalEventListener.
 */
package com.calletra.sharedcore.os_layer.formats_impl.interstitial

import android.app.Activity
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial.R89Interstitial
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.frequency_cap.IFrequencyCap
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.os_layer.extensions.asString
import com.calletra.sharedcore.os_layer.formats_impl.app_open.R89AppOpenInterstitialAndroidImplAmazonDemandCallback
import com.calletra.sharedcore.os_layer.formats_impl.app_open.R89AppOpenInterstitialAndroidImplPrebidDemandCallback
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import java.util.EnumSet
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.prebid.mobile.BannerParameters
import org.prebid.mobile.InterstitialAdUnit
import org.prebid.mobile.Signals
import org.prebid.mobile.VideoParameters
import org.prebid.mobile.api.data.AdUnitFormat
import org.prebid.mobile.rendering.models.AdPosition

/** The interstitial with Google Mobile Ads, its Amazon and Prebid demand; it shows on [activity]. */
internal class R89InterstitialAndroidImpl(
    private val activity: Activity,
    frequencyCap: IFrequencyCap,
    idfaFactory: IDFAFactory
) : R89Interstitial(frequencyCap, idfaFactory) {

    /**
     * One request object is reused for every load. The empty AdMob extras bundle is attached once,
     * and loadAd clears and refills only its custom targeting.
     */
    private val adRequest = AdManagerAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, android.os.Bundle()).build()
    /**
     * Set only by a successful load. It is cleared on load failure, dismissal, show failure and
     * osDestroy, so osShow reports an error whenever it is null.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Both requests are kept so osDestroy can stop them. It nulls them, and a demand fetch reading
     * a nulled field resumes with an empty map.
     */
    private var amazonAdRequest: DTBAdRequest? = null
    private var prebidInterstitialAdUnit: InterstitialAdUnit? = null

    override suspend fun getAmazonDemand(tag: String, amazonSlotId: String): Map<String, String> {
        amazonAdRequest = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.GOOGLE_AD_MANAGER)).also {
            // A single 320x480 Amazon video size is requested for amazonSlotId.
            it.setSizes(DTBAdSize.DTBVideo(320, 480, amazonSlotId))
        }
        return suspendCoroutine { continuation ->
            val request = amazonAdRequest
            // The field is read again here; it is null only if osDestroy cleared it after the
            // assignment above.
            if (request == null) {
                R89LogUtil.w(tag, "Amazon fetch demand failed -> R89Interstitial has been destroyed")
                continuation.resume(emptyMap())
            } else {
                request.loadAd(R89AppOpenInterstitialAndroidImplAmazonDemandCallback(tag, continuation))
            }
        }
    }

    override suspend fun getPrebidDemand(tag: String, prebidConfig: InterstitialPrebidConfiguration): Map<String, String> {
        // The ad unit is created and its impression tracker activated on the main thread. The rest
        // of the setup runs on the caller's dispatcher.
        withContext(Dispatchers.Main) {
            prebidInterstitialAdUnit = InterstitialAdUnit(prebidConfig.pbConfigId, EnumSet.of(AdUnitFormat.BANNER, AdUnitFormat.VIDEO))
            prebidInterstitialAdUnit?.activateInterstitialPrebidImpressionTracker()
        }
        // Configured enums are mapped to Prebid's by name, so each value needs a Prebid constant
        // with the same name, or valueOf throws IllegalArgumentException. The same holds for
        // placement, playback methods, protocols and ad position below.
        val api = prebidConfig.r89PrebidSignalApi.map { Signals.Api.valueOf(it.name) }
        prebidInterstitialAdUnit?.let { adUnit ->
            adUnit.bannerParameters = BannerParameters().also { it.api = api }
            adUnit.videoParameters = VideoParameters(prebidConfig.r89PrebidMimeTypes.map { it.mimeStr }).also {
                it.placement = Signals.Placement.valueOf(prebidConfig.r89PrebidSignalPlacement.name)
                it.api = api
                it.maxBitrate = prebidConfig.r89MaxBitrate
                it.minBitrate = prebidConfig.r89MinBitrate
                it.maxDuration = prebidConfig.r89MaxDuration
                it.minDuration = prebidConfig.r89MinDuration
                it.playbackMethod = prebidConfig.r89PrebidSignalPlaybackMethod.map { method -> Signals.PlaybackMethod.valueOf(method.name) }
                it.protocols = prebidConfig.r89PrebidSignalProtocols.map { protocol -> Signals.Protocols.valueOf(protocol.name) }
            }
            // The GPID serves both as the ad slot and as gpid.
            adUnit.pbAdSlot = prebidConfig.prebidGPID
            adUnit.gpid = prebidConfig.prebidGPID
            adUnit.configuration.adPosition = AdPosition.valueOf(prebidConfig.r89PrebidAdPosition.name)
        }
        return suspendCoroutine { continuation ->
            val adUnit = prebidInterstitialAdUnit
            if (adUnit == null) {
                R89LogUtil.w(tag, "Prebid fetch demand failed -> R89Interstitial has been destroyed")
                continuation.resume(emptyMap())
            } else {
                // The same map goes to fetchDemand and to the callback, so the callback can read
                // the key-values Prebid put into it.
                val prebidKeyValues = HashMap<String, String>()
                adUnit.fetchDemand(prebidKeyValues, R89AppOpenInterstitialAndroidImplPrebidDemandCallback(tag, continuation, prebidKeyValues))
            }
        }
    }

    override fun loadAd(tag: String, adUnitId: String, keyValuesToAdd: Map<String, String>) {
        // Clearing first means only keyValuesToAdd are sent, not the targeting of an earlier load.
        adRequest.customTargeting.clear()
        keyValuesToAdd.forEach { (key, value) -> adRequest.customTargeting.putString(key, value) }
        R89LogUtil.d(tag, "AdManager REQUEST ->\n" + adRequest.asString(activity, listOf(AdMobAdapter::class.java)))

        InterstitialAd.load(activity, adUnitId, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialAd = ad
                // The full-screen callback is attached before onLoaded is reported, so a show
                // started from the listener already has its events forwarded.
                ad.fullScreenContentCallback = fullScreenContentCallback
                internalEventListener.onLoaded()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                interstitialAd = null
                internalEventListener.onFailedToLoad(R89LoadError(loadAdError.toString()))
            }
        })
    }

    override fun osShow(onError: (errorMessage: String) -> Unit) {
        // show returns Unit, so onError runs only when no ad is held.
        interstitialAd?.show(activity) ?: onError("Interstitial ad is null.")
    }

    override fun osDestroy() {
        // Stops Prebid auto-refresh and the Amazon request, then drops every reference, including
        // a loaded but unshown ad.
        prebidInterstitialAdUnit?.stopAutoRefresh()
        prebidInterstitialAdUnit = null
        amazonAdRequest?.stop()
        amazonAdRequest = null
        interstitialAd = null
    }

    /**
     * Properties initialise in declaration order when the instance is built, so this is set before
     * any load callback can read it. Dismissal and show failure drop the ad, so another load is
     * needed before the next show.
     */
    private val fullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdImpression() = internalEventListener.onImpression()
        override fun onAdClicked() = internalEventListener.onClick()
        override fun onAdShowedFullScreenContent() = internalEventListener.onOpen()
        override fun onAdDismissedFullScreenContent() {
            interstitialAd = null
            internalEventListener.onAdDismissedFullScreenContent()
        }
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            interstitialAd = null
            internalEventListener.onAdFailedToShowFullScreen(adError.toString())
        }
    }
}
