/*
 * Drives one outstream video banner shown in an Ad Manager view. configure sets the view's unit id
 * and size and forwards its ad events to internalEventListener. getAmazonDemand and
 * getPrebidDemand each suspend until their bidder answers, then return targeting key-values.
 * loadAd puts those key-values on the shared request and loads the view. The Amazon request and
 * the Prebid ad unit live in fields, so osDestroy can stop and release them.
 */
package com.calletra.sharedcore.os_layer.formats_impl.banner_outstream

import android.content.Context
import android.view.View
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdSize
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89BannerVideoOutstream
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.frequency_cap.IFrequencyCap
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.wrapper_features.IR89Wrapper
import com.calletra.sharedcore.os_layer.extensions.asString
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import java.util.EnumSet
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.prebid.mobile.BannerAdUnit
import org.prebid.mobile.Signals
import org.prebid.mobile.VideoParameters
import org.prebid.mobile.addendum.AdViewUtils
import org.prebid.mobile.api.data.AdUnitFormat
import org.prebid.mobile.rendering.models.AdPosition

/** The video outstream banner in a Google Ad Manager view, with its Amazon video and Prebid video demand. */
class R89OutstreamAndroidImpl(
    private val context: Context,
    r89Wrapper: IR89Wrapper,
    frequencyCap: IFrequencyCap,
    idfaFactory: IDFAFactory
) : R89BannerVideoOutstream(r89Wrapper, frequencyCap, idfaFactory) {

    /**
     * Made once per instance; loadAd relies on configure having set its unit id and size.
     */
    private val adManagerAdView = AdManagerAdView(context)
    /**
     * One request object serves every load, and loadAd replaces its targeting each time.
     */
    private val adRequest = AdManagerAdRequest.Builder().build()
    private var amazonAdRequest: DTBAdRequest? = null
    private var prebidAdUnit: BannerAdUnit? = null

    override fun configure(adUnitId: String, width: Int, height: Int) {
        adManagerAdView.adUnitId = adUnitId
        adManagerAdView.setAdSizes(AdSize(width, height))
        adManagerAdView.id = View.generateViewId()
        adManagerAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Prebid's size search is started on every load, before onLoaded is reported. Its
                // result comes through R89OutstreamAndroidImplCreativeSizeListener, which receives
                // the configured width and height.
                AdViewUtils.findPrebidCreativeSize(
                    adManagerAdView,
                    R89OutstreamAndroidImplCreativeSizeListener(adManagerAdView, this@R89OutstreamAndroidImpl, width, height)
                )
                internalEventListener.onLoaded()
            }

            // The load error reaches the listener only as its toString text.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) = internalEventListener.onFailedToLoad(R89LoadError(loadAdError.toString()))
            override fun onAdImpression() = internalEventListener.onImpression()
            override fun onAdClicked() = internalEventListener.onClick()
            override fun onAdClosed() = internalEventListener.onClose()
            override fun onAdOpened() = internalEventListener.onOpen()
        }
    }

    override suspend fun getAmazonDemand(tag: String, amazonSlotId: String, width: Int, height: Int): Map<String, String> {
        // Each call replaces the previous request and asks for a video slot of the given size.
        amazonAdRequest = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.GOOGLE_AD_MANAGER)).also {
            it.setSizes(DTBAdSize.DTBVideo(width, height, amazonSlotId))
        }
        return suspendCoroutine { continuation ->
            val request = amazonAdRequest
            // Null only if osDestroy cleared the field; the call then resumes at once with no
            // targeting instead of waiting.
            if (request == null) {
                R89LogUtil.w(tag, "Amazon fetch demand failed -> R89BannerVideoOutstream has been destroyed")
                continuation.resume(emptyMap())
            } else {
                request.loadAd(R89OutstreamAndroidImplAmazonDemandCallback(tag, continuation))
            }
        }
    }

    override suspend fun getPrebidDemand(tag: String, prebidConfig: OutstreamPrebidConfiguration): Map<String, String> {
        // Creating the ad unit and linking its impression tracker to the view both run on the main
        // thread. The ad unit's size comes from desiredAdWidth and desiredAdHeight, not from
        // configure's arguments.
        withContext(Dispatchers.Main) {
            prebidAdUnit = BannerAdUnit(prebidConfig.pbConfigId, desiredAdWidth, desiredAdHeight, EnumSet.of(AdUnitFormat.VIDEO))
            prebidAdUnit?.activatePrebidImpressionTracker(adManagerAdView)
        }
        prebidAdUnit?.let { adUnit ->
            adUnit.setVideoParameters(VideoParameters(prebidConfig.r89PrebidMimeTypes.map { it.mimeStr }).also {
                // Each enum is mapped by name with valueOf, so the config's names must match
                // Prebid's Signals and AdPosition names, or an IllegalArgumentException is thrown.
                it.placement = Signals.Placement.valueOf(prebidConfig.r89PrebidSignalPlacement.name)
                it.api = prebidConfig.r89PrebidSignalApi.map { api -> Signals.Api.valueOf(api.name) }
                it.maxBitrate = prebidConfig.r89MaxBitrate
                it.minBitrate = prebidConfig.r89MinBitrate
                it.maxDuration = prebidConfig.r89MaxDuration
                it.minDuration = prebidConfig.r89MinDuration
                it.playbackMethod = prebidConfig.r89PrebidSignalPlaybackMethod.map { method -> Signals.PlaybackMethod.valueOf(method.name) }
                it.protocols = prebidConfig.r89PrebidSignalProtocols.map { protocol -> Signals.Protocols.valueOf(protocol.name) }
            })
            adUnit.setPbAdSlot(prebidConfig.prebidGPID)
            adUnit.setGpid(prebidConfig.prebidGPID)
            adUnit.setAdPosition(AdPosition.valueOf(prebidConfig.r89PrebidAdPosition.name))
        }
        return suspendCoroutine { continuation ->
            val adUnit = prebidAdUnit
            if (adUnit == null) {
                R89LogUtil.w(tag, "Prebid fetch demand failed -> R89BannerVideoOutstream has been destroyed")
                continuation.resume(emptyMap())
            } else {
                val prebidKeyValues = HashMap<String, String>()
                // Prebid fills prebidKeyValues and then calls the callback, which resumes this
                // coroutine with a copy of the map.
                adUnit.fetchDemand(prebidKeyValues, R89OutstreamAndroidImplPrebidDemandCallback(tag, continuation, prebidKeyValues))
                // Auto-refresh is stopped right after the fetch starts, so the unit is not left
                // refreshing on its own.
                adUnit.stopAutoRefresh()
            }
        }
    }

    override fun loadAd(tag: String, keyValuesToAdd: Map<String, String>?, adUnitId: String) {
        adRequest.customTargeting.clear()
        // A null map leaves the request with no custom targeting.
        keyValuesToAdd?.forEach { (key, value) -> adRequest.customTargeting.putString(key, value) }
        R89LogUtil.d(tag, "AdManager REQUEST ->\n" + adRequest.asString(context, listOf(AdMobAdapter::class.java)))
        adManagerAdView.loadAd(adRequest)
    }

    override fun getView(): Any = adManagerAdView

    override fun osInvalidate() {
        adManagerAdView.invalidate()
    }

    /**
     * Clearing the fields means a demand call whose suspend block runs after this resumes with an
     * empty map instead of using a destroyed object.
     */
    override fun osDestroy() {
        adManagerAdView.destroy()
        prebidAdUnit?.destroy()
        prebidAdUnit = null
        amazonAdRequest?.stop()
        amazonAdRequest = null
    }
}
