/*
 * Platform contract to start the Google ads library from its config and prepare an untyped web
 * view.
 */
package com.calletra.sharedcore.domain_layer.third_party_libraries

import com.calletra.sharedcore.domain_layer.models.google_ads_config.GoogleAdsLibraryConfigData

internal interface GoogleAdsLibrary {
    fun initializeGoogleAds(googleAdsLibConfig: GoogleAdsLibraryConfigData)
    fun configureWebViewForGoogleLibrary(webView: Any)
}
