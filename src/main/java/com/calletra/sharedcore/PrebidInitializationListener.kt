package com.calletra.sharedcore

import com.calletra.sharedcore.domain_layer.initialization_state.SDKInitState
import com.calletra.sharedcore.domain_layer.third_party_libraries.PrebidLibrary

// Once Prebid has initialized we perform the following:
// 1. Apply the publisher configuration on success
// 2. Move to CMP_FINISHED and then INITIALIZATION_FINISHED
// 3. Stop Lifecycle tracker from collecting events once the SDK has fully initialized
internal class PrebidInitializationListener : PrebidLibrary.OnInitializationCompletedListener {
    override fun onComplete(status: Boolean) {
        if (status == true) {
            R89SDKCommon.globalConfig.applyPublisherConfiguration()
        }

        // CMP_FINISHED is set first so listeners waiting for that event are released too
        R89SDKCommon.sdkInitStateHandler.setState(SDKInitState.CMP_FINISHED)
        R89SDKCommon.sdkInitStateHandler.setState(SDKInitState.INITIALIZATION_FINISHED)

        // Stop Lifecycle tracker from collecting events once the SDK has fully initialized
        R89SDKCommon.appLifecycleTracker.stopStoringEvents()
    }
}
