package com.calletra.sharedcore

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError

/** An ad requested before the SDK finished starting: [create] builds it, [fail] reports a failed start. */
internal class R89AdRequest(val create: () -> Unit, val fail: (R89LoadError) -> Unit)

/** Keeps the ad requests made before the SDK has started and releases them once it has. */
internal class UninitializedSdkAdRequestHandler {
    private val pendingRequests = mutableListOf<R89AdRequest>()

    @Synchronized
    fun add(adRequest: R89AdRequest) {
        pendingRequests.add(adRequest)
    }

    @Synchronized
    fun resolveAdRequestsAfterInitialization(resolve: (R89AdRequest) -> Unit) {
        val requests = pendingRequests.toList()
        pendingRequests.clear()
        requests.forEach(resolve)
    }
}
