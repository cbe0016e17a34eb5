package com.calletra.sharedcore.data_layer.schemes_models.pub_request

import kotlinx.serialization.Serializable

/**
 * pubUUID and is_ios are serialized under these exact names; renaming changes the format.
 */
@Serializable
/**
 * Struct to signify a request to the publisher endpoint and
 * its payload format
 */
data class PublisherRequestBody(
    val pubUUID: String,
    val is_ios: Boolean
)
