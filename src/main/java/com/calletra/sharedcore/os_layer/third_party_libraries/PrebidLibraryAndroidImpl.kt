/*
 * Applies Prebid Mobile settings for the core. configurePrebidServer sets the account id, the
 * timeout and, when one is given, a custom status endpoint. configurePrebid sets a custom server
 * host, then starts the SDK and reports to the listener whether initialisation succeeded.
 */
package com.calletra.sharedcore.os_layer.third_party_libraries

import android.app.Application
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.prebid_server.PrebidServerConfigData
import com.calletra.sharedcore.domain_layer.third_party_libraries.PrebidLibrary
import org.prebid.mobile.Host
import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.api.data.InitializationStatus

internal class PrebidLibraryAndroidImpl(private val appContext: Application) : PrebidLibrary {
    override fun configurePrebidServer(prebidServerConfigData: PrebidServerConfigData) {
        PrebidMobile.setPrebidServerAccountId(prebidServerConfigData.accountId)
        PrebidMobile.setTimeoutMillis(prebidServerConfigData.serverTimeout)
        // A null customStatusEndPoint leaves the endpoint as it was.
        prebidServerConfigData.customStatusEndPoint?.let(PrebidMobile::setCustomStatusEndpoint)
    }

    override fun configurePrebid(host: String, listener: PrebidLibrary.OnInitializationCompletedListener) {
        // The host is set before initializeSdk is called.
        PrebidMobile.setPrebidServerHost(Host.createCustomHost(host))
        PrebidMobile.initializeSdk(appContext) { status ->
            R89LogUtil.d(TAG, "Prebid initialization status: $status")
            // Only SUCCEEDED reports true; any other status reports false.
            listener.onComplete(status == InitializationStatus.SUCCEEDED)
        }
    }

    companion object {
        private const val TAG = "Prebid"
    }
}
