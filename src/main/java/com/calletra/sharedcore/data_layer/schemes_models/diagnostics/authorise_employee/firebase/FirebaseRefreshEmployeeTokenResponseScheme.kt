/*
 * Holds a refreshed session's email, access and refresh tokens and lifetime text, all non-null.
 */
package com.calletra.sharedcore.data_layer.schemes_models.diagnostics.authorise_employee.firebase

data class FirebaseRefreshEmployeeTokenResponseScheme(
    val email : String,
    val accessToken : String,
    val refreshToken : String,
    val expiresIn : String
)
