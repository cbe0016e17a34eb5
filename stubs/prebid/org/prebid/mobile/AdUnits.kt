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

    fun fetchDemand(adObject: Any, listener: OnCompleteListener) {
        Handler(Looper.getMainLooper()).post {
            listener.onComplete(if (PrebidMobile.prebidServerAccountId.isBlank()) ResultCode.INVALID_ACCOUNT_ID else ResultCode.NO_BIDS)
        }
    }

    fun stopAutoRefresh() { stopped = true }
    fun destroy() { stopped = true }
}

class BannerAdUnit(configId: String, val width: Int, val height: Int) : AdUnit(configId) {
    private val additionalSizes = mutableListOf<Pair<Int, Int>>()
    private var parameters: BannerParameters? = null
    private var slot: String? = null
    private var globalPlacementId: String? = null
    private var position: AdPosition = AdPosition.UNDEFINED
    private var impressionTrackedView: View? = null

    fun addAdditionalSize(width: Int, height: Int) { additionalSizes.add(width to height) }
    fun setBannerParameters(parameters: BannerParameters) { this.parameters = parameters }
    fun setPbAdSlot(slot: String) { this.slot = slot }
    fun setGpid(gpid: String) { globalPlacementId = gpid }
    fun setAdPosition(position: AdPosition) { this.position = position }
    fun activatePrebidImpressionTracker(adView: View) { impressionTrackedView = adView }
}
