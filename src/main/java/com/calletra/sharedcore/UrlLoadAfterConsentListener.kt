/*
 * Holds a web view load until initialization settles. After it finishes, the URL loads with
 * consent data. If the data fetch failed, the URL loads plainly through loadUrlInWebView, so the
 * page still opens. The tag labels the logs.
 */
package com.calletra.sharedcore

import com.calletra.sharedcore.domain_layer.initialization_state.InitializationEvents
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil

internal class UrlLoadAfterConsentListener(private val tag: String, private val webView: Any, private val url: String) :
    InitializationEvents() {
    override fun initializationFinished() {
        R89LogUtil.d(tag, "SDK has consent data now, loading url with it")
        R89SDKCommon.loadUrlWithConsentData(webView, url, tag)
    }

    override fun dataFetchFailed() {
        R89LogUtil.e(tag, "SDK can't obtain consent data, because data fetch failed")
        R89SDKCommon.loadUrlInWebView(webView, url)
    }
}
