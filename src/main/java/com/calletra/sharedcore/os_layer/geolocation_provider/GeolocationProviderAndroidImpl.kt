/*
 * Reads the device's last known location for the SDK through the fused location client, but only
 * once location permission is held. Both entry points, onNotifyGeolocationSettingsDataReceived and
 * onGetLatestGeolocation, follow the same flow. If precise or approximate permission is already
 * granted, they call requestLastLocation. Otherwise, when the settings data allows prompting, they
 * ask the permission provider and call themselves again once either location permission is
 * granted. Outcomes reach the base class through setResult, as either a GeolocationModel or a
 * failure message.
 */
package com.calletra.sharedcore.os_layer.geolocation_provider

import android.content.Context
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.domain_layer.geolocation_provider.GeolocationModel
import com.calletra.sharedcore.domain_layer.geolocation_provider.GeolocationProvider
import com.calletra.sharedcore.domain_layer.initialization_state.SDKInitState
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.permission_provider.PermissionProvider
import com.calletra.sharedcore.domain_layer.permission_provider.R89RuntimePermission

/**
 * The Context is used only to build the fused location client. All permission checks and prompts
 * go through the injected PermissionProvider.
 */
class GeolocationProviderAndroidImpl(
    context: Context,
    private val permissionProvider: PermissionProvider,
) : GeolocationProvider() {
    private var fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /**
     * Runs when settings data arrives. After a grant, the recursive call finds the permission held
     * and goes straight to requestLastLocation. A denial, or settings that do not allow prompting,
     * ends with the refusal failure.
     */
    override fun onNotifyGeolocationSettingsDataReceived() {
        if (checkGeolocationPermission()) {
            requestLastLocation()
        } else {
            if (geolocationSettingsData.needToRequestPermission) {
                // The callback map is keyed by permission, and a missing key counts as not
                // granted. Granting only approximate location (LOCATION_APPROXIMATE true,
                // LOCATION_PRECISE false) is enough to retry.
                permissionProvider.requestMultiplePermissions(
                    permissions = geolocationSettingsData.permissionsToRequest,
                    permissionRationaleSetting = geolocationSettingsData.permissionRationaleSettings,
                ) { permissions ->
                    if (permissions[R89RuntimePermission.LOCATION_PRECISE] == true ||
                        permissions[R89RuntimePermission.LOCATION_APPROXIMATE] == true
                    ) {
                        onNotifyGeolocationSettingsDataReceived()
                    } else {
                        setResult(createResultFrom(failureMessage = "Publisher refused to provide geolocation data"))
                    }
                }
            } else {
                setResult(createResultFrom(failureMessage = "Publisher refused to provide geolocation data"))
            }
        }
    }

    /**
     * Reads the cached last location instead of requesting a fresh fix, so it resolves quickly but
     * can yield null. Success with a null location and task failure both become failure results.
     */
    private fun requestLastLocation() {
        val task = fusedLocationClient.lastLocation
        task.addOnSuccessListener { location ->
            if (location != null) {
                // The constructor takes longitude first, then latitude.
                setResult(createResultFrom(geolocationModel = GeolocationModel(location.longitude, location.latitude)))
            } else {
                R89LogUtil.e(
                    TAG,
                    "Unable to get latest geolocation, possible reasons: \n" +
                        "   1)Location is turned off in the device settings\n" +
                        "   2)The device never recorded its location\n" +
                        "   3)Google Play Services on this device has restarted",
                )
                setResult(
                    createResultFrom(
                        failureMessage = "Unable to get latest geolocation",
                    ),
                )
            }
        }
        task.addOnFailureListener { error ->
            setResult(createResultFrom(failureMessage = "Unable to get latest geolocation: ${error.message}"))
        }
    }

    /**
     * Follows the same permission flow as onNotifyGeolocationSettingsDataReceived, but first
     * checks the SDK initialization state and whether settings data is present.
     */
    override fun onGetLatestGeolocation() {
        if (R89SDKCommon.initializationState == SDKInitState.DATA_FETCH_FAILED) {
            setResult(
                createResultFrom(
                    failureMessage = "Geolocation setting data not provided, data fetch failed",
                ),
            )
            return
        }

        // Without settings data there is nothing to decide prompting from, so this branch only
        // logs and returns.
        if (!isGeolocationSettingsDataProvided()) {
            R89LogUtil.e(TAG, "Geolocation setting data is not provided.")
            return
        }

        if (checkGeolocationPermission()) {
            requestLastLocation()
        } else {
            if (isGeolocationSettingsDataProvided() && geolocationSettingsData.needToRequestPermission) {
                permissionProvider.requestMultiplePermissions(
                    permissions = geolocationSettingsData.permissionsToRequest,
                    permissionRationaleSetting = geolocationSettingsData.permissionRationaleSettings,
                ) { permissions ->
                    if (permissions[R89RuntimePermission.LOCATION_PRECISE] == true ||
                        permissions[R89RuntimePermission.LOCATION_APPROXIMATE] == true
                    ) {
                        // Re-entering runs both guards again before the newly granted permission
                        // leads to requestLastLocation.
                        onGetLatestGeolocation()
                    } else {
                        setResult(createResultFrom(failureMessage = "Publisher refused to provide geolocation data"))
                    }
                }
            } else {
                setResult(createResultFrom(failureMessage = "Publisher refused to provide geolocation data"))
            }
        }
    }

    /**
     * Either precise or approximate permission is enough; if precise is granted, the approximate
     * check is skipped.
     */
    private fun checkGeolocationPermission(): Boolean =
        (
            permissionProvider.checkPermission(R89RuntimePermission.LOCATION_PRECISE) ||
                permissionProvider.checkPermission(R89RuntimePermission.LOCATION_APPROXIMATE)
        )

    companion object {
        private const val TAG = "GeolocationProvider"
    }
}
