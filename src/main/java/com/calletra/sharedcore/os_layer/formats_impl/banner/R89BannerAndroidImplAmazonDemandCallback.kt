/*
 * Turns Amazon's answer for a banner into targeting key-values. It builds an Ad Manager request
 * from the response and reads that request's custom targeting back; a failure resumes with an
 * empty map.
 */
package com.calletra.sharedcore.os_layer.formats_impl.banner

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdUtil
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.os_layer.extensions.toMap
import kotlin.coroutines.Continuation

class R89BannerAndroidImplAmazonDemandCallback internal constructor(
    private val tag: String,
    private val continuation: Continuation<Map<String, String>>,
): DTBAdCallback {

    override fun onSuccess(amazonRequestResponse: DTBAdResponse) {
        // The request is only built and logged here, never loaded; the caller receives just its
        // key-values.
        val request = DTBAdUtil.createAdManagerAdRequestBuilder(amazonRequestResponse).build()
        R89LogUtil.d(tag, "Amazon fetch demand result ->\n$request")
        val keyValues = request.customTargeting.toMap()
        continuation.resumeWith(Result.success(keyValues))
    }

    override fun onFailure(amazonError: AdError) {
        R89LogUtil.w(tag, """
                        |Amazon fetch demand failed ->
                        |   Error code: ${amazonError.code}
                        |   Error message: ${amazonError.message}
                        """.trimMargin())
        // Failure does not throw, so the waiting fetch continues without Amazon targeting.
        continuation.resumeWith(Result.success(emptyMap()))
    }

}
