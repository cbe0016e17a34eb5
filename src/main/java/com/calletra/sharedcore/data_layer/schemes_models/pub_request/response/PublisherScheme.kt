package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.consent_config.CMPScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.google_ads_config.GoogleAdsLibConfigScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.prebid_server_config.PrebidServerConfigScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.session_params.SessionParamsScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.AdScreenScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.target_config.TargetConfigAppScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import kotlinx.serialization.Serializable

/** The publisher config as the config server sends it under "data"; the validators check it. */
@Serializable
data class PublisherScheme(
    val publisherId: String? = null,
    val appId: String? = null,
    val name: String? = null,
    val unitConfigList: List<AdUnitConfigScheme>? = null,
    val cmpData: CMPScheme? = null,
    val prebidServerConfigData: PrebidServerConfigScheme? = null,
    val sessionParamsV2: SessionParamsScheme? = null,
    val targetConfigAppData: TargetConfigAppScheme? = null,
    val googleAdsLibConfig: GoogleAdsLibConfigScheme? = null,
    val amazonAppKey: String? = null,
    val singleTagAdScreenData: List<AdScreenScheme>? = null,
)
