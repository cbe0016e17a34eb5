/*
 * Holds the email, new access and refresh tokens, and expiry from a token refresh.
 */
package com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.models

data class RefreshEmployeeTokenResponseData(
    val email: String,
    val accessToken: String,
    val refreshToken: String,
    val expiresIn: String,
)
