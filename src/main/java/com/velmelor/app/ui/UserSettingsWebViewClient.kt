/*
 * Drives a settings WebView. It injects the given script when each page starts and again when it
 * finishes, and sets the shared ready and loading Compose states. On a main-frame 5xx response it
 * retries once with a fallback URL. The retry flag and the last loaded URL are MutableStates owned
 * by the caller, so the one-retry limit lasts as long as that state does.
 */
package com.velmelor.app.ui

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState
import com.velmelor.app.viewmodel.MainViewModel

internal class UserSettingsWebViewClient(
    private val javascript: String,
    private val ready: MutableState<Boolean>,
    private val loading: MutableState<Boolean>,
    private val currentUrl: String,
    private val mainViewModel: MainViewModel,
    private val hasRetriedWithWebFallback: MutableState<Boolean>,
    private val lastLoadedUrl: MutableState<String>
) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // ready stays false from the start of a load until onPageFinished sets it, and the script
        // runs at both points.
        ready.value = false
        view?.evaluateJavascript(javascript, null)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        view?.evaluateJavascript(javascript, null)
        ready.value = true
        loading.value = false
    }

    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        val isMainFrame = request?.isForMainFrame == true
        // A missing response gives 0, which is below 500, so it never triggers the retry.
        val statusCode = errorResponse?.statusCode ?: 0
        // Retry once with the web fallback when the main page fails with a server error
        if (isMainFrame && statusCode >= 500 && !hasRetriedWithWebFallback.value) {
            // If the request carries no URL, the URL given at construction is treated as the one
            // that failed.
            val failingUrl = request?.url?.toString() ?: currentUrl
            val fallbackUrl = getInAppWebFallbackUrl(failingUrl)
            // Skips the retry when there is no fallback or it equals the failing URL, since
            // reloading the same page could fail again. For example, a 503 on the main frame with
            // a different fallback sets the flag and reloads.
            if (!fallbackUrl.isNullOrBlank() && fallbackUrl != failingUrl) {
                // The flag is set before loading, so a 5xx on the fallback page itself does not
                // start a second retry.
                hasRetriedWithWebFallback.value = true
                lastLoadedUrl.value = fallbackUrl
                ready.value = false
                loading.value = true
                val headers = getWebViewHeadersForUrl(fallbackUrl, mainViewModel.bearerToken.value)
                view?.post {
                    // An empty header map means the plain loadUrl overload is used instead of the
                    // one that takes headers.
                    if (headers.isEmpty()) {
                        view.loadUrl(fallbackUrl)
                    } else {
                        view.loadUrl(fallbackUrl, headers)
                    }
                }
            }
        }
    }
}
