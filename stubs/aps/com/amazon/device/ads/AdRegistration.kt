// Stand-in for the Amazon Publisher Services SDK (not served by Maven Central): only the members
// the ad SDK calls. No bid server is reachable here, so a bid request answers "no fill".
package com.amazon.device.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.admanager.AdManagerAdRequest

enum class MRAIDPolicy { NONE, DFP, CUSTOM }

object AdRegistration {
    var appKey: String? = null
        private set
    val customAttributes = mutableMapOf<String, String>()
    private var mraidVersions: Array<String> = emptyArray()
    private var mraidPolicy = MRAIDPolicy.NONE
    private var useGeoLocation = false
    private var logging = false
    private var testing = false

    /**
     * Only the app key is kept and the context is ignored, whereas the real SDK uses the context
     * to initialise itself.
     */
    @JvmStatic
    fun getInstance(appKey: String, context: Context): AdRegistration = also { this.appKey = appKey }

    @JvmStatic
    fun setMRAIDSupportedVersions(versions: Array<String>) { mraidVersions = versions }

    @JvmStatic
    fun setMRAIDPolicy(policy: MRAIDPolicy) { mraidPolicy = policy }

    @JvmStatic
    fun useGeoLocation(enabled: Boolean) { useGeoLocation = enabled }

    @JvmStatic
    fun enableLogging(enabled: Boolean) { logging = enabled }

    @JvmStatic
    fun enableTesting(enabled: Boolean) { testing = enabled }

    @JvmStatic
    fun addCustomAttribute(key: String, value: String) { customAttributes[key] = value }
}

enum class DTBAdNetwork { GOOGLE_AD_MANAGER, ADMOB, OTHER }

class DTBAdNetworkInfo(val network: DTBAdNetwork)

open class DTBAdSize(val width: Int, val height: Int, val slotUUID: String) {
    class DTBVideo(width: Int, height: Int, slotUUID: String) : DTBAdSize(width, height, slotUUID)
}

class AdError(val code: ErrorCode, val message: String) {
    enum class ErrorCode { NO_ERROR, NETWORK_ERROR, NETWORK_TIMEOUT, NO_FILL, INTERNAL_ERROR, REQUEST_ERROR }
}

class DTBAdResponse(val defaultVideoAdsRequestCustomParams: Map<String, String>, val adSizes: List<DTBAdSize>)

interface DTBAdCallback {
    fun onSuccess(response: DTBAdResponse)
    fun onFailure(error: AdError)
}

class DTBAdRequest(val networkInfo: DTBAdNetworkInfo) {
    private var sizes: List<DTBAdSize> = emptyList()
    private var stopped = false
    var autoRefreshPaused = false
        private set

    fun setSizes(vararg adSizes: DTBAdSize?) { sizes = adSizes.filterNotNull() }

    /**
     * No request is ever sent, unlike in the real SDK. The answer is posted to the main looper,
     * dropped after stop(), and is always onFailure: REQUEST_ERROR without an app key or sizes,
     * and NO_FILL otherwise.
     */
    fun loadAd(callback: DTBAdCallback) {
        Handler(Looper.getMainLooper()).post {
            if (stopped) return@post
            if (AdRegistration.appKey == null) callback.onFailure(AdError(AdError.ErrorCode.REQUEST_ERROR, "APS is not initialized"))
            else if (sizes.isEmpty()) callback.onFailure(AdError(AdError.ErrorCode.REQUEST_ERROR, "No ad size set"))
            else callback.onFailure(AdError(AdError.ErrorCode.NO_FILL, "No bid for slots ${sizes.map { it.slotUUID }}"))
        }
    }

    fun pauseAutoRefresh() { autoRefreshPaused = true }

    fun stop() { stopped = true }
}

object DTBAdUtil {
    /** An Ad Manager request builder with the bid's key-values as custom targeting. */
    @JvmStatic
    fun createAdManagerAdRequestBuilder(response: DTBAdResponse): AdManagerAdRequest.Builder =
        AdManagerAdRequest.Builder().also { builder ->
            response.defaultVideoAdsRequestCustomParams.forEach { (key, value) -> builder.addCustomTargeting(key, value) }
        }
}
