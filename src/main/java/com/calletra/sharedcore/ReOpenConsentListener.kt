/*
 * Reopens the consent tool once the CMP-finished event arrives. On data fetch failure it only logs
 * an error, so that reopen request is dropped.
 */
package com.calletra.sharedcore

import com.calletra.sharedcore.domain_layer.initialization_state.InitializationEvents
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil

internal class ReOpenConsentListener : InitializationEvents() {
    override fun cmpFinished() {
        R89LogUtil.i("Entrypoint", "reOpenConsent will execute because CMP has finished")
        R89SDKCommon.globalConfig.userPrivacyTool.reOpenCMP()
    }

    override fun dataFetchFailed() {
        R89LogUtil.e("Entrypoint", "reOpenConsent will not execute because of data fetch failed")
    }
}
