/*
 * Retry step for performRetry: it reloads the WebView's current URL on the main scope and tells
 * the retry manager whether it could.
 */
package net.norrorel.cm_sdk_android_v3

import android.webkit.WebView
import kotlinx.coroutines.CoroutineScope

// Reloads the current page and reports whether a reload was started.
internal class WebViewManagerReloadCurrentPage(
    private val webView: WebView?,
    private val completion: (Boolean) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        webView?.let {
            val url = it.url
            // A null url means nothing has loaded yet, so false is reported, just as when there is
            // no WebView.
            if (url != null) {
                it.loadUrl(url)
                completion(true)
            } else {
                completion(false)
            }
        } ?: completion(false)
    }
}
