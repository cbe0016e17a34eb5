/*
 * Defines how a diagnostics log body is sent with an auth token and user id, returning the outcome
 * as a Result.
 */
package com.calletra.sharedcore.domain_layer.diagnostics.send_log.service

import com.calletra.sharedcore.data_layer.schemes_models.diagnostics.send_log.LogRequestBodyScheme

interface DiagnosticsService {
    suspend fun sendLog(
        body: LogRequestBodyScheme,
        authToken: String,
        userId: String
    ): Result<Unit>
}
