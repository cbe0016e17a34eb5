/*
 * Authorises an employee by choosing one of two injected authorisation services based on a mutable
 * method setting, runs the call on the supplied scope and dispatcher, then checks the returned
 * token fields. Callers must set authMethod before invoking. Results reach the callbacks on the
 * main dispatcher, and each run reports to at most one of them.
 */
package com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.usecase

import com.calletra.sharedcore.data_layer.schemes_models.diagnostics.DiagnosticsSendLogsMethodEnum
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.models.AuthoriseEmployeeRequestBodyData
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.models.AuthoriseEmployeeResponseData
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.service.AuthorisationService
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AuthoriseEmployeeUseCase(
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    private val firebaseAuthService: AuthorisationService,
    private val managerAuthService: AuthorisationService,
) {
    companion object {
        private const val TAG = "AuthEmployeeUseCase"
    }

    /**
     * The use case reads this when invoked and again inside the coroutine. A change made between
     * launch and execution therefore changes which service is used.
     */
    var authMethod: DiagnosticsSendLogsMethodEnum? = null

    operator fun invoke(
        body: AuthoriseEmployeeRequestBodyData,
        onSuccess: (AuthoriseEmployeeResponseData) -> Unit,
        networkFailure: (e: Throwable) -> Unit
    ) {
        // Fails fast without launching a coroutine. Here the failure callback runs on the caller's
        // thread, not on the main dispatcher.
        if (authMethod == null) {
            val exception = Throwable("DiagnosticsSendLogsMethodEnum is not set. Please set it before calling AuthoriseEmployeeUseCase.")
            networkFailure(exception)
            return
        }

        scope.launch(dispatcher) {
            // The else branch covers any value other than the two handled constants. That includes
            // null if the field is cleared after the check above.
            val result = when (authMethod) {
                DiagnosticsSendLogsMethodEnum.R89 -> {
                    R89LogUtil.d(TAG, "Using Manager Auth Service")
                    managerAuthService.authoriseEmployee(body)
                }
                DiagnosticsSendLogsMethodEnum.FIREBASE -> {
                    R89LogUtil.d(TAG, "Using Firebase Auth Service")
                    firebaseAuthService.authoriseEmployee(body)
                }
                else -> {
                    val exception = Throwable("Unsupported DiagnosticsSendLogsMethodEnum: $authMethod")
                    Result.failure(exception)
                }
            }

            // A successful result can still end in failure. All five fields must be non-null and
            // non-blank, or the failure callback gets a message listing their values.
            if (result.isSuccess) {
                val data = result.getOrNull()

                withContext(Dispatchers.Main) {
                    R89LogUtil.d(TAG, body.toString())

                    if (data != null &&
                        !data.idToken.isNullOrBlank() &&
                        !data.refreshToken.isNullOrBlank() &&
                        !data.expiresIn.isNullOrBlank() &&
                        !data.email.isNullOrBlank() &&
                        !data.localId.isNullOrBlank()
                    ) {
                        // The response field localId is passed on as userId. The null checks above
                        // let the non-null fields be passed directly.
                        onSuccess(
                            AuthoriseEmployeeResponseData(
                                idToken = data.idToken,
                                refreshToken = data.refreshToken,
                                expiresIn = data.expiresIn,
                                email = data.email,
                                userId = data.localId
                            )
                        )
                    } else {
                        if (data != null) {
                            networkFailure(Throwable(
                                """AuthoriseEmployeeResponse is missing required fields:
                                    |idToken: ${data.idToken}
                                    |refreshToken: ${data.refreshToken}
                                    |expiresIn: ${data.expiresIn} 
                                    |email: ${data.email}
                                    |localId: ${data.localId}
                                """.trimMargin()
                            ))
                        } else {
                            // This branch is reached when the service reports success but carries
                            // a null value.
                            networkFailure(Throwable("AuthoriseEmployeeResponse data is null or empty"))
                        }
                    }
                }
            }

            // Only a failed result holds an exception, so this never fires after the success
            // branch above has already invoked a callback.
            val error = result.exceptionOrNull()
            if (error != null) {
                withContext(Dispatchers.Main) {
                    networkFailure(error)
                }
            }
        }
    }
}
