/*
 * Supplies a fixed geolocation settings object that requests both approximate and precise location
 * permissions. It also carries rationale texts keyed by language, with a "default" entry beside
 * "en". The object sits in a companion object, so callers reach it without creating an instance.
 */
package com.calletra.sharedcore.data_layer.data_srouce.mock.geolocation_settings

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.geolocation_settings.GeolocationSettingsScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.geolocation_settings.PermissionRationaleSettingsScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.geolocation_settings.R89RuntimePermissionScheme

class GeolocationSettingsMock {
    companion object {
        /**
         * This is a getter, not a stored value, so each read builds a fresh
         * GeolocationSettingsScheme. The headers, subHeader and allowButton maps all use the same
         * two keys.
         */
        val geolocationSettingsMock: GeolocationSettingsScheme
            get() = GeolocationSettingsScheme(
                askForPermission = true,
                permissionsToAsk = listOf(
                    R89RuntimePermissionScheme.LOCATION_APPROXIMATE,
                    R89RuntimePermissionScheme.LOCATION_PRECISE
                ),
                askPermissionRationale = PermissionRationaleSettingsScheme(
                    headers = mapOf(
                        "default" to "Testing permission title",
                        "en" to "Rationale title"
                    ),
                    subHeader = mapOf(
                        "default" to "Testing permission description",
                        "en" to "Rationale description"
                    ),
                    allowButton = mapOf(
                        "default" to "Testing allow button text",
                        "en" to "Allow"
                    ),
                )
            )
    }
}
