/*
 * Refreshes an employee's auth token by picking one of two AuthorisationService instances
 * according to authMethod and calling it in a coroutine launched on the injected scope and
 * dispatcher. The outcome is handed back through the onSuccess or networkFailure callback, and
 * both are called on Dispatchers.Main. authMethod has to be set before the coroutine runs, because
 * null makes the refresh fail.
 */
package com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.usecase

import com.calletra.sharedcore.data_layer.schemes_models.diagnostics.DiagnosticsSendLogsMethodEnum
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.models.RefreshEmployeeTokenRequestBodyData
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.models.RefreshEmployeeTokenResponseData
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.service.AuthorisationService
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RefreshEmployeeTokenUseCase(
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    private val firebaseAuthorisationService: AuthorisationService,
    private val managerAuthorisationService: AuthorisationService,
) {

    companion object {
        private const val TAG: String = "AuthoriseEmployee"
    }

    /**
     * Read inside the launched coroutine, not when invoke is called. R89 selects
     * managerAuthorisationService, FIREBASE selects firebaseAuthorisationService, and null or any
     * other value produces a failed Result with an Unsupported message.
     */
    var authMethod: DiagnosticsSendLogsMethodEnum? = null

    /**
     * Returns at once without waiting for the network call; the result arrives later through one
     * of the callbacks.
     */
    operator fun invoke(
        authRefreshToken: String,
        onSuccess: (RefreshEmployeeTokenResponseData) -> Unit,
        networkFailure: (Throwable) -> Unit,
    ) {
        scope.launch(dispatcher) {

            val data = RefreshEmployeeTokenRequestBodyData(authRefreshToken)
            val response = when (authMethod) {
                DiagnosticsSendLogsMethodEnum.R89 -> managerAuthorisationService.refreshEmployeeToken(data)
                DiagnosticsSendLogsMethodEnum.FIREBASE -> firebaseAuthorisationService.refreshEmployeeToken(data)
                else -> Result.failure(Throwable("Unsupported DiagnosticsSendLogsMethodEnum: $authMethod"))
            }
            // The service call itself runs on dispatcher, but both branches switch to
            // Dispatchers.Main before calling back.
            response
                .onSuccess { scheme ->
                    withContext(Dispatchers.Main) {
                        R89LogUtil.d(tag = TAG, message = data.toString())
                        // A successful Result may still carry a null body, and that case goes to
                        // networkFailure rather than onSuccess.
                        if (scheme == null) {
                            networkFailure(
                                Throwable("RefreshEmployeeTokenUseCase: Received null data from firebaseAuthorisationService"),
                            )
                        } else
                            onSuccess(
                                RefreshEmployeeTokenResponseData(
                                    email = scheme.email,
                                    accessToken = scheme.accessToken,
                                    refreshToken = scheme.refreshToken,
                                    expiresIn = scheme.expiresIn,
                                ),
                            )
                    }
                }.onFailure { error ->
                    withContext(Dispatchers.Main) {
                        networkFailure.invoke(error)
                    }
                }
        }
    }
}
