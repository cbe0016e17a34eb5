/*
 * Serializable consent-platform settings: a numeric id, a string code id and a library type, each
 * nullable.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.consent_config

import kotlinx.serialization.Serializable

@Serializable
data class CMPScheme(
    val cmpId: Int?,
    val cmpCodeId: String?,
    val cmpLibrary: SchemeCMPLibraryType?
)
