/*
 * Carries, as one immutable serializable value, whether runtime permissions must be requested,
 * which ones to request, and the permission rationale settings that go with them.
 */
package com.calletra.sharedcore.domain_layer.models.geolocation_settings

import com.calletra.sharedcore.domain_layer.permission_provider.R89RuntimePermission
import com.calletra.sharedcore.domain_layer.permission_provider.models.PermissionRationaleSettings
import kotlinx.serialization.Serializable

@Serializable
data class GeolocationSettingsData(
    val needToRequestPermission: Boolean,
    val permissionsToRequest: List<R89RuntimePermission>,
    val permissionRationaleSettings: PermissionRationaleSettings
)
