/*
 * Serializable pair of a method string and a FirebaseConfigScheme; neither field has a default, so
 * decoding requires both.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.sendlogs_config

import kotlinx.serialization.Serializable

@Serializable
data class SendLogsConfigScheme(
    var method: String,
    var firebase: FirebaseConfigScheme
)
