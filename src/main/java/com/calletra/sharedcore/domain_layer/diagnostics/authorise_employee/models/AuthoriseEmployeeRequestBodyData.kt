package com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.models

data class AuthoriseEmployeeRequestBodyData(
    val email: String,
    val password: String,
) {
    // Logged by the sign-in: the password stays out of the logs
    override fun toString(): String = "AuthoriseEmployeeRequestBodyData(email=$email)"
}
