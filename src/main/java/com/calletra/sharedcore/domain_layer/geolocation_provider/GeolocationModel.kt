/*
 * Holds a single geographic position as longitude and latitude in degrees.
 */
package com.calletra.sharedcore.domain_layer.geolocation_provider

data class GeolocationModel(
    val longitude: Double,
    val latitude: Double
)
