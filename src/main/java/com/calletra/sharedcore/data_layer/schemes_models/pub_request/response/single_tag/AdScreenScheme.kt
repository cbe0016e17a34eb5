/*
 * Describes one screen in the response, with a nullable fragment flag, screen name and ad place
 * list.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag

import kotlinx.serialization.Serializable

@Serializable
data class AdScreenScheme(
    val isFragment: Boolean?,
    val screenName: String?,
    val adPlaceList: List<AdPlaceScheme>?,
)
