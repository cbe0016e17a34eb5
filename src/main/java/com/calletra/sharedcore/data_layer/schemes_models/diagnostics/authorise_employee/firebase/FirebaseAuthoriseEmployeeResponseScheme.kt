/*
 * Holds a Firebase sign-in reply: tokens, their lifetime as text, email and account id, each
 * nullable.
 */
package com.calletra.sharedcore.data_layer.schemes_models.diagnostics.authorise_employee.firebase

import kotlinx.serialization.Serializable

@Serializable
data class FirebaseAuthoriseEmployeeResponseScheme(
    val idToken : String?,
    val refreshToken : String?,
    val expiresIn : String?,
    val email : String?,
    val localId : String?
)
