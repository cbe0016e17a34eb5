/*
 * Serializable holder of one required string field, projectApiKey, nested in SendLogsConfigScheme.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.sendlogs_config

import kotlinx.serialization.Serializable

@Serializable
data class FirebaseConfigScheme(
    var projectApiKey: String
)
