package com.velmelor.app.ui

import android.webkit.WebView
import androidx.compose.runtime.DisposableEffectResult

class ArticleDetailsWebViewComponentLambdaLambdaInlinedOnDisposeClosure110x109x1(
    private val webView: WebView
) : DisposableEffectResult {
    override fun dispose() {
        webView.onPause()
        webView.destroy()
    }
}
