/*
 * Declares suspending calls that authorise an employee and refresh that employee's token, each
 * taking a domain request body.
 */
package com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.service

import com.calletra.sharedcore.data_layer.schemes_models.diagnostics.authorise_employee.AuthoriseEmployeeUnifiedResponseScheme
import com.calletra.sharedcore.data_layer.schemes_models.diagnostics.authorise_employee.RefreshEmployeeTokenUnifiedResponseScheme
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.models.AuthoriseEmployeeRequestBodyData
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.models.RefreshEmployeeTokenRequestBodyData

/**
 * Each call returns a Result around a nullable data-layer response scheme, so callers must handle
 * both a failure and a success that holds null.
 */
interface AuthorisationService {
    suspend fun authoriseEmployee(
        body: AuthoriseEmployeeRequestBodyData
    ): Result<AuthoriseEmployeeUnifiedResponseScheme?>

    suspend fun refreshEmployeeToken(
        body: RefreshEmployeeTokenRequestBodyData
    ): Result<RefreshEmployeeTokenUnifiedResponseScheme?>
}
