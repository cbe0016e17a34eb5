/*
 * Feeds WebView load progress into a caller-owned Compose loading flag, which it clears only when
 * progress reaches 100, and it swallows page console messages.
 */
package com.velmelor.app.ui

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.runtime.MutableState

internal class UserSettingsWebChromeClient(
    private val loading: MutableState<Boolean>
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        if (newProgress == 100) {
            loading.value = false
        }
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        // Returning true marks each console message as handled, so it is not passed on to the
        // default console handling.
        return true
    }
}
