/*
 * Platform-neutral runtime permissions: precise and approximate location.
 */
package com.calletra.sharedcore.domain_layer.permission_provider

enum class R89RuntimePermission {
    LOCATION_PRECISE,
    LOCATION_APPROXIMATE
}
