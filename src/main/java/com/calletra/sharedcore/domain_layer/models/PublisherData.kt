/*
 * The validated publisher config from ManagerRepository.getPublisherInfo. GlobalConfig starts
 * Google Ads and Amazon APS from it, skipping a library whose field is null.
 */
package com.calletra.sharedcore.domain_layer.models

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.AdScreenScheme
import com.calletra.sharedcore.domain_layer.models.consent_config.CMPData
import com.calletra.sharedcore.domain_layer.models.google_ads_config.GoogleAdsLibraryConfigData
import com.calletra.sharedcore.domain_layer.models.prebid_server.PrebidServerConfigData
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData

/**
 * Every field is required except the Google Ads config and the Amazon app key, which may be null.
 */
data class PublisherData(
    val publisherId: String,
    val appId: String,
    val name: String,
    val unitConfigList: List<AdUnitConfigData>,
    val cmpData: CMPData,
    val prebidServerConfigData: PrebidServerConfigData,
    val sessionEndTimerDurationInSeconds: Int,
    val storeUrl: String,
    val domain: String,
    val googleAdsLibConfig: GoogleAdsLibraryConfigData?,
    val amazonAppKey: String?,
    val singleTagAdScreenData: List<AdScreenScheme>
)
