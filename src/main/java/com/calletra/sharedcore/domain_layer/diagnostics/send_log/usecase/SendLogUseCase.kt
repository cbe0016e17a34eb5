/*
 * Sends a diagnostics log in the background through either the Firebase service or the manager
 * service, chosen by the mutable authMethod field. invoke checks authMethod on the caller's
 * thread, then launches on the given scope and dispatcher. The send uses the id token and user id
 * from the authorisation keys, and the outcome is reported through callbacks. A ResponseException
 * with status 401 starts a token refresh, and the new token data goes to refreshTokenData. The log
 * itself is not resent.
 */
package com.calletra.sharedcore.domain_layer.diagnostics.send_log.usecase

import com.calletra.sharedcore.data_layer.schemes_models.diagnostics.DiagnosticsSendLogsMethodEnum
import com.calletra.sharedcore.data_layer.schemes_models.diagnostics.send_log.LogRequestBodyScheme
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.models.AuthoriseEmployeeResponseData
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.models.RefreshEmployeeTokenResponseData
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.usecase.RefreshEmployeeTokenUseCase
import com.calletra.sharedcore.domain_layer.diagnostics.send_log.service.DiagnosticsService
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import io.ktor.client.plugins.ResponseException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SendLogUseCase (
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    private val firebaseDiagnosticsService: DiagnosticsService,
    private val managerDiagnosticsService: DiagnosticsService,
    private val refreshEmployeeTokenUseCase: RefreshEmployeeTokenUseCase
) {
    companion object {
        private const val TAG = "SendLogRequest"
    }

    /**
     * Must be set before invoke is called; if it is still null, invoke fails immediately.
     */
    var authMethod: DiagnosticsSendLogsMethodEnum? = null

    operator fun invoke(
        logData: LogRequestBodyScheme,
        authorisationKeys: AuthoriseEmployeeResponseData,
        onSuccess: () -> Unit,
        refreshTokenData: (RefreshEmployeeTokenResponseData) -> Unit,
        networkFailure: (Throwable) -> Unit
    ) {

        // This failure is reported synchronously on the caller's thread, before any coroutine is
        // launched.
        if (authMethod == null) {
            networkFailure(Throwable("DiagnosticsSendLogsMethodEnum is not set. Please set it before calling SendLogUseCase."))
            return
        }

        scope.launch(dispatcher) {
            // authMethod is read again inside the coroutine, so the else branch also covers it
            // becoming null between the check and this point.
            val result = when (authMethod) {
                DiagnosticsSendLogsMethodEnum.R89 -> {
                    R89LogUtil.d(TAG, "Using Manager Diagnostics Service", true)
                    managerDiagnosticsService.sendLog(
                        logData,
                        authorisationKeys.idToken,
                        authorisationKeys.userId
                    )
                }

                DiagnosticsSendLogsMethodEnum.FIREBASE -> {
                    R89LogUtil.d(TAG, "Using Firebase Diagnostics Service", true)
                    firebaseDiagnosticsService.sendLog(
                        logData, authorisationKeys.idToken,
                        authorisationKeys.userId
                    )
                }

                else -> Result.failure(Throwable("Unsupported DiagnosticsSendLogsMethodEnum: $authMethod"))
            }

            // Exactly one of onSuccess and onFailure runs for a given result, so each send ends in
            // a single outcome path.
            result.onSuccess { onSuccess() }

            result.onFailure { error ->
                when (error) {
                    is ResponseException -> {
                        // Only HTTP 401 triggers a refresh, using the refresh token from the same
                        // authorisation keys. A failed refresh is reported through the same
                        // networkFailure callback.
                        if (error.response.status.value == 401) {
                            refreshEmployeeTokenUseCase(
                                authRefreshToken = authorisationKeys.refreshToken,
                                onSuccess = { refreshTokenData(it) },
                                networkFailure = { networkFailure(it) }
                            )
                        } else {
                            // Any other HTTP status is passed on unchanged, just like errors that
                            // are not ResponseExceptions.
                            networkFailure(error)
                        }
                    }

                    else -> networkFailure(error)
                }
            }
        }

    }
}
