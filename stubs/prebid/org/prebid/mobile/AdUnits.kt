// Stand-in for the Prebid Mobile SDK: ad units. fetchDemand answers NO_BIDS on the main thread,
// leaving the key-value map as it is, since no bidder is reachable here.
package org.prebid.mobile

import android.os.Handler
import android.os.Looper
import android.view.View
import org.prebid.mobile.rendering.models.AdPosition

enum class ResultCode { SUCCESS, INVALID_ACCOUNT_ID, INVALID_CONFIG_ID, INVALID_SIZE, NETWORK_ERROR, SERVER_ERROR, NO_BIDS, TIMEOUT, PREBID_SERVER_ERROR, INVALID_AD_OBJECT }

fun interface OnCompleteListener {
    fun onComplete(resultCode: ResultCode)
}

class BannerParameters {
    var api: List<Signals.Api>? = null
}

abstract class AdUnit(val configId: String) {
    private var stopped = false

    /**
     * No request is made and adObject is never read or filled: a blank account id gives
     * INVALID_ACCOUNT_ID and any other id gives NO_BIDS, whereas Prebid asks Prebid Server for
     * bids.
     */
    fun fetchDemand(adObject: Any, listener: OnCompleteListener) {
        Handler(Looper.getMainLooper()).post {
            listener.onComplete(if (PrebidMobile.prebidServerAccountId.isBlank()) ResultCode.INVALID_ACCOUNT_ID else ResultCode.NO_BIDS)
        }
    }

    /**
     * There is no refresh timer here; both calls only set a flag that nothing reads.
     */
    fun stopAutoRefresh() { stopped = true }
    fun destroy() { stopped = true }
}

class BannerAdUnit @JvmOverloads constructor(
    configId: String,
    val width: Int,
    val height: Int,
    val adUnitFormats: java.util.EnumSet<org.prebid.mobile.api.data.AdUnitFormat> = java.util.EnumSet.of(org.prebid.mobile.api.data.AdUnitFormat.BANNER)
) : AdUnit(configId) {
    /**
     * These fields only keep what the setters are given; no bid request is built from them, unlike
     * in Prebid.
     */
    private val additionalSizes = mutableListOf<Pair<Int, Int>>()
    private var parameters: BannerParameters? = null
    private var video: VideoParameters? = null
    private var slot: String? = null
    private var globalPlacementId: String? = null
    private var position: AdPosition = AdPosition.UNDEFINED
    private var impressionTrackedView: View? = null

    fun addAdditionalSize(width: Int, height: Int) { additionalSizes.add(width to height) }
    fun setBannerParameters(parameters: BannerParameters) { this.parameters = parameters }
    fun setVideoParameters(parameters: VideoParameters) { video = parameters }
    fun setPbAdSlot(slot: String) { this.slot = slot }
    fun setGpid(gpid: String) { globalPlacementId = gpid }
    fun setAdPosition(position: AdPosition) { this.position = position }
    fun activatePrebidImpressionTracker(adView: View) { impressionTrackedView = adView }
}

class VideoParameters(val mimes: List<String>?) {
    var placement: Signals.Placement? = null
    var plcmt: Signals.Plcmt? = null
    var api: List<Signals.Api>? = null
    var maxBitrate: Int? = null
    var minBitrate: Int? = null
    var maxDuration: Int? = null
    var minDuration: Int? = null
    var playbackMethod: List<Signals.PlaybackMethod>? = null
    var protocols: List<Signals.Protocols>? = null
}

class AdUnitConfiguration {
    var adPosition: AdPosition? = AdPosition.UNDEFINED
}

/** A full-screen ad unit: banner and/or video demand for one placement. */
open class FullScreenAdUnit(configId: String) : AdUnit(configId) {
    var bannerParameters: BannerParameters? = null
    var videoParameters: VideoParameters? = null
    var pbAdSlot: String? = null
    var gpid: String? = null
    val configuration = AdUnitConfiguration()
}

class InterstitialAdUnit(configId: String, val adUnitFormats: java.util.EnumSet<org.prebid.mobile.api.data.AdUnitFormat>) : FullScreenAdUnit(configId) {
    var impressionTrackerActive = false
        private set

    fun activateInterstitialPrebidImpressionTracker() { impressionTrackerActive = true }
}

class RewardedVideoAdUnit(configId: String) : FullScreenAdUnit(configId)
