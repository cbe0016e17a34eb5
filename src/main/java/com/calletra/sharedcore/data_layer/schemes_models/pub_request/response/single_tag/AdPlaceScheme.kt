package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag

import com.calletra.sharedcore.domain_layer.adFormats.Formats
import kotlinx.serialization.Serializable

/**
 * One ad of a single-tag screen: the ad unit [r89configId] of format [adFormat], placed at the
 * publisher's views tagged as [wrapperData] says; [dataMapValue] holds format settings such as the
 * infinite scroll's "infiniteScrollItemWrapper" tag.
 */
@Serializable
data class AdPlaceScheme(
    val r89configId: String? = null,
    val adFormat: Formats? = null,
    val wrapperData: WrapperScheme? = null,
    val eventsToTrack: List<ScreenEventScheme>? = null,
    val dataMapValue: Map<String, String>? = null,
)
