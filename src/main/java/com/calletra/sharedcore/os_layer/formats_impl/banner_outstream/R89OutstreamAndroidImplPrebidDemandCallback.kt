/*
 * Resumes a suspended Prebid demand fetch once the auction completes, with the key-values Prebid
 * put into the shared map. The result code is only logged, so a failed auction resumes with
 * whatever the map holds.
 */
package com.calletra.sharedcore.os_layer.formats_impl.banner_outstream

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil

import java.util.HashMap

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import org.prebid.mobile.OnCompleteListener
import org.prebid.mobile.ResultCode

/**
 * Callback for Ad Unit auction
 */
internal class R89OutstreamAndroidImplPrebidDemandCallback(
    private val tag: String,
    private val continuation: Continuation<Map<String, String>>,
    private val prebidKeyValues: HashMap<String, String>

) : OnCompleteListener {

    /**
     * Demand collection finished
     *
     * @param resultCode - demand collection request result code
     */
    override fun onComplete(resultCode: ResultCode) {

        R89LogUtil.d(tag, "Prebid fetch demand result: $resultCode")

        // toMap returns a new read-only copy, so later writes to prebidKeyValues do not change the
        // returned result.
        continuation.resume(
            prebidKeyValues.toMap()
        )
    }
}
