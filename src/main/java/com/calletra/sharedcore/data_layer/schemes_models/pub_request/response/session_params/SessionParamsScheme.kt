/*
 * Holds the session-end timer duration in seconds, or null when the response omits it.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.session_params

import kotlinx.serialization.Serializable

@Serializable
data class SessionParamsScheme(
    val sessionEndTimerDurationInSeconds: Int? = null
)
