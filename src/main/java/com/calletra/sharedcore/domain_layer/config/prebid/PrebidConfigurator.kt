/*
 * Forwards one server config to the Prebid library in two calls: server settings first, then
 * host-based setup, passing the caller's listener only to the second.
 */
package com.calletra.sharedcore.domain_layer.config.prebid

import com.calletra.sharedcore.domain_layer.models.prebid_server.PrebidServerConfigData
import com.calletra.sharedcore.domain_layer.third_party_libraries.PrebidLibrary

class PrebidConfigurator(private val prebidLibrary: PrebidLibrary) {

    fun configurePrebid(
        prebidServerConfigData: PrebidServerConfigData,
        listener: PrebidLibrary.OnInitializationCompletedListener
    ) {
        prebidLibrary.configurePrebidServer(prebidServerConfigData)
        prebidLibrary.configurePrebid(prebidServerConfigData.host, listener)
    }

}
