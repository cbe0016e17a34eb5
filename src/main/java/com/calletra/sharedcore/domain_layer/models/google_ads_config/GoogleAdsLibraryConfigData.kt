/*
 * Immutable, serializable pair of a volume level and a mute flag.
 */
package com.calletra.sharedcore.domain_layer.models.google_ads_config

import kotlinx.serialization.Serializable

@Serializable data class GoogleAdsLibraryConfigData(
  val googleAdsVolume: Float,
  val googleAdsIsMuted: Boolean
)
