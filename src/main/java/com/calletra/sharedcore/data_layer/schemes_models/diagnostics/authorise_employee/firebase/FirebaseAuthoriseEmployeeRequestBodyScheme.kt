package com.calletra.sharedcore.data_layer.schemes_models.diagnostics.authorise_employee.firebase

import kotlinx.serialization.Serializable

// serializable body of an authorise
// employee request sent to firebase
@Serializable
data class FirebaseAuthoriseEmployeeRequestBodyScheme(val email: String,
                                                       val password: String,
                                                       val returnSecureToken: Boolean)
