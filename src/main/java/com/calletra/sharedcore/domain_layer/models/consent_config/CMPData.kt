/*
 * Consent settings for the CMP. UserPrivacyTool chooses the library from cmpLibrary and starts
 * without consent when none is available.
 */
package com.calletra.sharedcore.domain_layer.models.consent_config

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.consent_config.SchemeCMPLibraryType

data class CMPData(
    val id: Int?,
    val cmpCodeId: String?,
    val cmpLibrary: SchemeCMPLibraryType,
    val domain: String,
    val language: String
)
