// Stand-in for the Google Mobile Ads SDK (play-services-ads): the SDK's global settings.
package com.google.android.gms.ads

import android.content.Context
import android.webkit.WebView
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    var appVolume: Float = 1f
        private set
    var isAppMuted: Boolean = false
        private set
    private val registeredWebViews = mutableListOf<WebView>()

    /** There are no mediation adapters here: the status map is empty. */
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        listener.onInitializationComplete(InitializationStatus(emptyMap<String, AdapterStatus>()))
    }

    @JvmStatic
    fun setAppVolume(volume: Float) {
        appVolume = volume
    }

    @JvmStatic
    fun setAppMuted(muted: Boolean) {
        isAppMuted = muted
    }

    @JvmStatic
    fun registerWebView(webView: WebView) {
        registeredWebViews.add(webView)
    }
}
