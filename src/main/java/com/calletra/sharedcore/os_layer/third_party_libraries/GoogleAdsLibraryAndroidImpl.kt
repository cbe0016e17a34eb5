/*
 * Connects the core's Google ads setup to the Mobile Ads SDK. Initialisation starts the SDK with
 * the application context, logs the adapter names it reports, and applies the configured app
 * volume and mute state. A WebView passed in as Any is registered with the SDK.
 */
package com.calletra.sharedcore.os_layer.third_party_libraries

import android.app.Application
import android.webkit.WebView
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.google_ads_config.GoogleAdsLibraryConfigData
import com.calletra.sharedcore.domain_layer.third_party_libraries.GoogleAdsLibrary
import com.google.android.gms.ads.MobileAds

internal class GoogleAdsLibraryAndroidImpl(private val appContext: Application) : GoogleAdsLibrary {
    override fun initializeGoogleAds(googleAdsLibConfig: GoogleAdsLibraryConfigData) {
        // Volume and mute are set right after this call, without waiting for the completion
        // callback.
        MobileAds.initialize(appContext) { status ->
            R89LogUtil.d(TAG, "Google Mobile Ads initialized: ${status.adapterStatusMap.keys}")
        }
        MobileAds.setAppVolume(googleAdsLibConfig.googleAdsVolume)
        MobileAds.setAppMuted(googleAdsLibConfig.googleAdsIsMuted)
    }

    override fun configureWebViewForGoogleLibrary(webView: Any) {
        // webView must be an android.webkit.WebView; any other object makes the cast throw
        // ClassCastException.
        MobileAds.registerWebView(webView as WebView)
    }

    companion object {
        private const val TAG = "GoogleAds"
    }
}
