/*
 * Sets up Prebid in two steps. configurePrebid reports its outcome as a boolean through the
 * listener, which, being a fun interface, can be passed as a lambda.
 */
package com.calletra.sharedcore.domain_layer.third_party_libraries

import com.calletra.sharedcore.domain_layer.models.prebid_server.PrebidServerConfigData

interface PrebidLibrary {
    fun interface OnInitializationCompletedListener {
        fun onComplete(status: Boolean)
    }

    fun configurePrebidServer(prebidServerConfigData: PrebidServerConfigData)

    fun configurePrebid(host: String, listener: OnInitializationCompletedListener)
}
