/*
 * Answers a privacy-options query through the value callback once initialization reports. When the
 * CMP finishes, the privacy tool decides the answer. When the data fetch fails, the callback gets
 * false directly.
 */
package com.calletra.sharedcore

import com.calletra.sharedcore.domain_layer.initialization_state.InitializationEvents
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil

internal class PrivacyOptionsListener(private val value: (Boolean) -> Unit) : InitializationEvents() {
    override fun cmpFinished() {
        R89LogUtil.i("Entrypoint", "shouldDisplayPrivacyOptions will execute because CMP has finished")
        R89SDKCommon.globalConfig.userPrivacyTool.shouldDisplayPrivacyOptions(value)
    }

    override fun dataFetchFailed() {
        R89LogUtil.e("Entrypoint", "shouldDisplayPrivacyOptions will return false because of data fetch failed")
        value(false)
    }
}
