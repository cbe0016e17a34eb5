/*
 * Carries a grant type and a refresh token, both required non-null strings.
 */
package com.calletra.sharedcore.data_layer.schemes_models.diagnostics.authorise_employee.firebase

data class FirebaseRefreshEmployeeTokenRequestBodyScheme(
    val grantType : String,
    val refreshToken : String
)
