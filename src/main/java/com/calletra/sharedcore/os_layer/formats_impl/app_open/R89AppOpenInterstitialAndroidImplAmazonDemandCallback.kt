/*
 * Bridges Amazon's ad callback to a suspended coroutine, resuming it with the response's default
 * video request key-values to add to the ad request.
 */
package com.calletra.sharedcore.os_layer.formats_impl.app_open

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import kotlin.coroutines.Continuation

class R89AppOpenInterstitialAndroidImplAmazonDemandCallback internal constructor(
    private val tag: String,
    private val continuation: Continuation<Map<String, String>>,
): DTBAdCallback {

    override fun onSuccess(amazonRequestResponse: DTBAdResponse) {
        val keyValues = amazonRequestResponse.defaultVideoAdsRequestCustomParams
        R89LogUtil.d(tag, "Amazon fetch demand result -> $keyValues")
        continuation.resumeWith(Result.success(keyValues))
    }

    override fun onFailure(amazonError: AdError) {
        R89LogUtil.w(tag, """
                        |Amazon fetch demand failed ->
                        |   Error code: ${amazonError.code}
                        |   Error message: ${amazonError.message}
                        """.trimMargin())
        // A failure is logged and resumes with an empty map instead of an exception, so the
        // waiting fetch goes on without Amazon targeting.
        continuation.resumeWith(Result.success(emptyMap()))
    }

}
