/*
 * Serializable settings saying whether to ask for location permission, which kinds to request, and
 * the rationale texts; every field is required when decoded.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.geolocation_settings

import kotlinx.serialization.Serializable

@Serializable
data class GeolocationSettingsScheme(
    val askForPermission: Boolean,
    val permissionsToAsk: List<R89RuntimePermissionScheme>,
    val askPermissionRationale: PermissionRationaleSettingsScheme
)
