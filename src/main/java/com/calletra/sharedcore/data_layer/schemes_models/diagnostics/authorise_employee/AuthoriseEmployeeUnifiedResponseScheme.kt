package com.calletra.sharedcore.data_layer.schemes_models.diagnostics.authorise_employee

// container to hold and return an AuthoriseEmployee response in a unified format
// every field may be null if it was not returned
data class AuthoriseEmployeeUnifiedResponseScheme(val idToken: String?,
                                                  val refreshToken: String?,
                                                  val expiresIn: String?,
                                                  val email: String?,
                                                  val localId: String?)
