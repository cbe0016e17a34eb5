/*
 * Holds the rationale's title, description and allow-button text, each a string-to-string map;
 * none has a default, so decoding fails if any is absent.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.geolocation_settings

import kotlinx.serialization.Serializable

@Serializable
data class PermissionRationaleSettingsScheme (
    val rationaleTitle: Map<String, String>,
    val rationaleDescription: Map<String, String>,
    val rationaleAllowButtonText: Map<String, String>
)
