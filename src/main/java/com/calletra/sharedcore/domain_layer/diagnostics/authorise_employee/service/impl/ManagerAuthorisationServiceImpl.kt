/*
 * Implements AuthorisationService so that both sign-in and token refresh end at once in a failed
 * Result, and callers using this implementation always take their failure branch.
 */
package com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.service.impl

import com.calletra.sharedcore.data_layer.schemes_models.diagnostics.authorise_employee.AuthoriseEmployeeUnifiedResponseScheme
import com.calletra.sharedcore.data_layer.schemes_models.diagnostics.authorise_employee.RefreshEmployeeTokenUnifiedResponseScheme
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.models.AuthoriseEmployeeRequestBodyData
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.models.RefreshEmployeeTokenRequestBodyData
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.service.AuthorisationService
import io.ktor.client.HttpClient

/**
 * Takes a Ktor client as its only dependency and has no API key or base URL to set before calls.
 */
class ManagerAuthorisationServiceImpl(
    private val ktorClient: HttpClient
) : AuthorisationService {

    /**
     * Does not read body and returns a failure carrying the fixed message "Not implemented"
     * without throwing.
     */
    override suspend fun authoriseEmployee(
        body: AuthoriseEmployeeRequestBodyData
    ): Result<AuthoriseEmployeeUnifiedResponseScheme?> {

        // TODO: Implement the authorisation logic for the manager service

        return Result.failure(Throwable("Not implemented"))
    }

    /**
     * Behaves like authoriseEmployee: the refresh token in body is not read and the Result is
     * always a failure.
     */
    override suspend fun refreshEmployeeToken(
        body: RefreshEmployeeTokenRequestBodyData
    ): Result<RefreshEmployeeTokenUnifiedResponseScheme?> {

        // TODO: Implement the authorisation logic for the manager service

        return Result.failure(Throwable("Not implemented"))
    }

}
