/*
 * Holds the Google ads volume and mute flag that kotlinx.serialization decodes; both fields are
 * required.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.google_ads_config

import kotlinx.serialization.Serializable

@Serializable
data class GoogleAdsLibConfigScheme(
    val googleAdsVolume: Float,
    val googleAdsIsMuted: Boolean
)
