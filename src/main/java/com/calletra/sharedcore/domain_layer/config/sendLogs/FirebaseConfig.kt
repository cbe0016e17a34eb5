/*
 * Serializable holder for the project API key, nested in SendLogsConfig.
 */
package com.calletra.sharedcore.domain_layer.config.sendLogs

import kotlinx.serialization.Serializable

@Serializable
data class FirebaseConfig(
    var projectApiKey: String,
)
