/*
 * Names the two location permission kinds the geolocation settings can ask for.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.geolocation_settings

enum class R89RuntimePermissionScheme {
    LOCATION_PRECISE,
    LOCATION_APPROXIMATE
}
