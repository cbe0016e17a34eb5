package com.calletra.sharedcore

import com.calletra.sharedcore.domain_layer.initialization_state.InitializationEvents
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil

internal class R89AdFactoryInitializationListener : InitializationEvents() {
    override fun initializationFinished() {
        R89LogUtil.d("Factory", "Resolving ad requests after initialization")
        R89AdFactoryCommon.uninitializedSdkAdRequestHandler.resolveAdRequestsAfterInitialization { adRequest ->
            R89AdFactoryAndroidInternal.resolveRequestsAfterInitialization(adRequest)
        }

        R89AdFactoryAndroidInternal.resolveAppOpenInterstitialOnFirstScreenResume()
    }
}
