/*
 * Serializable pairing of a button id with the destination string in to, both nullable.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag

import kotlinx.serialization.Serializable

@Serializable
data class ScreenEventScheme(
    val to: String?,
    val buttonId: String?,
)
