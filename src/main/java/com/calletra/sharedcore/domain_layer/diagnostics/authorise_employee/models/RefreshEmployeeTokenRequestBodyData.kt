/*
 * Carries the refresh token sent when asking for a renewed employee token.
 */
package com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.models

data class RefreshEmployeeTokenRequestBodyData(
    val refreshToken: String,
)
