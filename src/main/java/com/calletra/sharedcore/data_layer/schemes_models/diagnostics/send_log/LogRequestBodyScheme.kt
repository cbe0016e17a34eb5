package com.calletra.sharedcore.data_layer.schemes_models.diagnostics.send_log

import kotlinx.serialization.Serializable

/**
 * Property names become the serialized field names, so renaming one changes the payload.
 */
@Serializable
/**
 * Struct to be serialized with Kotlin and sent over the wire to the log endpoint.
 */
data class LogRequestBodyScheme(
    val timestamp: Long,
    val priority: String,
    val tag: String,
    val message: String
)
