/*
 * Holds the tokens, expiry and identity returned when an employee is authorised.
 */
package com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.models

data class AuthoriseEmployeeResponseData(
    val idToken: String,
    val refreshToken: String,
    val expiresIn: String,
    val email: String,
    val userId: String,
)
