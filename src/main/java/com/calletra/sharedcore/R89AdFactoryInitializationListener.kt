/*
 * Settles ad requests that arrived before the SDK was ready. When initialization finishes, each
 * queued request is resolved through R89AdFactoryAndroidInternal. Then the app-open ad is armed
 * for the first screen resume, and single-tag ads are placed.
 */
package com.calletra.sharedcore

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.initialization_state.InitializationEvents
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil

internal class R89AdFactoryInitializationListener : InitializationEvents() {
    override fun initializationFinished() {
        R89LogUtil.d("Factory", "Resolving ad requests after initialization")
        R89AdFactoryCommon.uninitializedSdkAdRequestHandler.resolveAdRequestsAfterInitialization { adRequest ->
            R89AdFactoryAndroidInternal.resolveRequestsAfterInitialization(adRequest)
        }

        R89AdFactoryAndroidInternal.resolveAppOpenInterstitialOnFirstScreenResume()
        R89AdFactoryAndroidInternal.placeSingleTagAds()
    }

    override fun dataFetchFailed() {
        R89LogUtil.e("Factory", "Failing the ad requests, the SDK could not fetch its publisher data")
        // On fetch failure, each request handed back is failed with a load error. The app-open and
        // single-tag steps are not run on this path.
        R89AdFactoryCommon.uninitializedSdkAdRequestHandler.resolveAdRequestsAfterInitialization { adRequest ->
            adRequest.fail(R89LoadError("SDK initialization failed, the publisher data could not be fetched"))
        }
    }
}
