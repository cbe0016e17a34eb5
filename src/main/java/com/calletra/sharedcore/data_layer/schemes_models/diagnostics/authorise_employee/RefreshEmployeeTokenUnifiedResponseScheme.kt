package com.calletra.sharedcore.data_layer.schemes_models.diagnostics.authorise_employee

// container to hold and return a refresh token response in a unified format
data class RefreshEmployeeTokenUnifiedResponseScheme(val email: String,
                                                     val accessToken: String,
                                                     val refreshToken: String,
                                                     val expiresIn: String)
