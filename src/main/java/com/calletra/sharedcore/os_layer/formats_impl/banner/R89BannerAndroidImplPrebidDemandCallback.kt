/*
 * Resumes a suspended banner demand fetch once Prebid completes, passing along the key-values
 * Prebid put in the shared map.
 */
package com.calletra.sharedcore.os_layer.formats_impl.banner

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import kotlin.coroutines.Continuation
import org.prebid.mobile.OnCompleteListener
import org.prebid.mobile.ResultCode

internal class R89BannerAndroidImplPrebidDemandCallback(
    private val tag: String,
    private val continuation: Continuation<Map<String, String>>,
    private val prebidKeyValues: HashMap<String, String>,
): OnCompleteListener {

    override fun onComplete(result: ResultCode) {
        R89LogUtil.d(tag, "Prebid fetch demand result: $result")
        // Every result code, failures included, resumes with a copy of that map.
        continuation.resumeWith(Result.success(prebidKeyValues.toMap()))
    }
}
