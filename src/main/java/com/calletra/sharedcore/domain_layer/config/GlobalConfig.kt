/*
 * Holds the publisher data, which must be set before applyPublisherConfiguration has any effect,
 * and exposes the consent tool to its users.
 */
package com.calletra.sharedcore.domain_layer.config

import com.calletra.sharedcore.domain_layer.config.consentConfig.UserPrivacyTool
import com.calletra.sharedcore.domain_layer.models.PublisherData
import com.calletra.sharedcore.domain_layer.third_party_libraries.AmazonAPSLibrary
import com.calletra.sharedcore.domain_layer.third_party_libraries.GoogleAdsLibrary

/** The fetched publisher config, the ad libraries it sets up and the consent tool. */
internal class GlobalConfig(
    private val googleAdsLibrary: GoogleAdsLibrary,
    private val amazonAPSLibrary: AmazonAPSLibrary,
    val userPrivacyTool: UserPrivacyTool
) {
    var publisherData: PublisherData? = null

    fun applyPublisherConfiguration() {
        // Returns without doing anything while no data is set. Each library starts only when its
        // own config is present, so a null amazonAppKey skips Amazon APS alone.
        val data = publisherData ?: return
        data.googleAdsLibConfig?.let(googleAdsLibrary::initializeGoogleAds)
        data.amazonAppKey?.let(amazonAPSLibrary::initializeAmazonAPS)
    }
}
