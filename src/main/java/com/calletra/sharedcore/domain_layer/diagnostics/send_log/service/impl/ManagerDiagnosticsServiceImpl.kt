/*
 * Supplies the DiagnosticsService that SendLogUseCase picks for the R89 method. It keeps the
 * HttpClient it was given at construction.
 */
package com.calletra.sharedcore.domain_layer.diagnostics.send_log.service.impl

import com.calletra.sharedcore.data_layer.schemes_models.diagnostics.send_log.LogRequestBodyScheme
import com.calletra.sharedcore.domain_layer.diagnostics.send_log.service.DiagnosticsService
import io.ktor.client.HttpClient

internal class ManagerDiagnosticsServiceImpl(
    private val ktorClient: HttpClient
) : DiagnosticsService {

    override suspend fun sendLog(
        info: LogRequestBodyScheme,
        token: String,
        userId: String
    ): Result<Unit> {
        return Result.failure(Throwable("Not implemented"))
    }
}
