package com.calletra.sharedcore.domain_layer.config

import com.calletra.sharedcore.domain_layer.models.PublisherData
import com.calletra.sharedcore.domain_layer.third_party_libraries.AmazonAPSLibrary
import com.calletra.sharedcore.domain_layer.third_party_libraries.GoogleAdsLibrary

/** The fetched publisher config and the ad libraries it sets up. */
internal class GlobalConfig(
    private val googleAdsLibrary: GoogleAdsLibrary,
    private val amazonAPSLibrary: AmazonAPSLibrary
) {
    var publisherData: PublisherData? = null

    fun applyPublisherConfiguration() {
        val data = publisherData ?: return
        data.googleAdsLibConfig?.let(googleAdsLibrary::initializeGoogleAds)
        data.amazonAppKey?.let(amazonAPSLibrary::initializeAmazonAPS)
    }
}
