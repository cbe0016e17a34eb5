package com.velmelor.app.ui

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

class ArticleDetailsShowEventDialogClosure2x1x1x1x1 internal constructor(private val opacity: MutableState<Float>) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) { opacity.value = 1f }
}
