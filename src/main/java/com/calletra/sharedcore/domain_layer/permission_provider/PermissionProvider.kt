/*
 * Puts a platform's runtime-permission system behind a platform-neutral API keyed by
 * R89RuntimePermission. Each public method turns permissions into platform strings through
 * abstract hooks, checks them, and asks the platform only for those not yet granted. If the
 * platform says a rationale is needed, a localized rationale is shown first, and the platform
 * request runs only after the user allows it. Ignoring the rationale returns the status from
 * before the request. Results arrive through callbacks rather than return values, so subclasses
 * may answer asynchronously.
 */
package com.calletra.sharedcore.domain_layer.permission_provider

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.permission_provider.models.PermissionRationaleLocalized
import com.calletra.sharedcore.domain_layer.permission_provider.models.PermissionRationaleSettings

/**
 * Subclasses supply every platform step: conversion, checking, rationale display, localization and
 * the actual requests.
 */
abstract class PermissionProvider() {

    companion object {
        protected const val TAG = "PermissionProvider"
    }

    /**
     * Nothing is cached, so each call asks the platform again.
     */
    fun checkPermission(permission: R89RuntimePermission): Boolean {
       return checkPlatformPermission(
           convertR89PermissionToPlatformPermission(permission)
       )
    }

    /**
     * associateWith keeps the first-seen order and collapses duplicates, so [LOCATION_PRECISE,
     * LOCATION_PRECISE] yields one entry and an empty list yields an empty map.
     */
    fun checkMultiplePermissions(permissions: List<R89RuntimePermission>): Map<R89RuntimePermission, Boolean> {
        return permissions.associateWith { permission ->
            checkPermission(permission)
        }
    }

    fun requestSinglePermission(
        permission: R89RuntimePermission,
        permissionRationaleSetting: PermissionRationaleSettings,
        resultCallback: (Boolean) -> Unit
    ) {
        // An already granted permission never reaches the platform request or the rationale and
        // reports true at once.
        if (checkPermission(permission) == false) {
            val platformPermission = convertR89PermissionToPlatformPermission(permission)
            val needsRationale = permissionNeedsRationale(platformPermission)
            val listPermission = listOf(platformPermission)
            if (needsRationale) {
                // Choosing to ignore the rationale reports false without a platform request.
                showRationale(
                    permissionRationaleSetting,
                    listPermission,
                    onIgnoreRequestPermission = {
                        resultCallback.invoke(false)
                    },
                    onAllowedRequestPermission = {
                        requestPlatformSinglePermission(platformPermission) { grantedAfterRationale ->
                            R89LogUtil.d(TAG,"After Rationale after request ¿permission granted? -> $grantedAfterRationale")
                            // The platform's answer after the rationale is passed through
                            // unchanged.
                            resultCallback.invoke(grantedAfterRationale)
                        }
                    }
                )
            } else {
                R89LogUtil.d(TAG,"No Rationale Requesting permission: $platformPermission")
                // No rationale is needed, so the platform is asked directly.
                requestPlatformSinglePermission(platformPermission) { grantedAfterRationale ->
                    R89LogUtil.d(TAG,"No Rationale after request ¿permission granted? -> $grantedAfterRationale")
                    resultCallback.invoke(grantedAfterRationale)
                }
            }
        } else {
            R89LogUtil.d(TAG,"Permission already granted")
            resultCallback.invoke( true)
        }
    }

    fun requestMultiplePermissions(
        permissions: List<R89RuntimePermission>,
        permissionRationaleSetting: PermissionRationaleSettings,
        resultCallback: (Map<R89RuntimePermission, Boolean>) -> Unit
    ) {
        // This map is both the fallback result and the base that later platform answers are merged
        // over.
        val permissionAndGrantedStatus = checkMultiplePermissions(permissions)
        // An empty request list reports an empty map and never touches the platform.
        if (permissionAndGrantedStatus.isNotEmpty()) {
            val hasUngrantedPermissions = permissionAndGrantedStatus.any { it.value == false }
            if (hasUngrantedPermissions) {
                // Every requested permission is checked here, granted ones included, and a single
                // positive answer puts the whole batch behind one rationale.
                val needsRationale = permissions.any { permission ->
                    permissionNeedsRationale(
                        convertR89PermissionToPlatformPermission(permission)
                    )
                }

                // Only the ungranted entries are converted, so the platform is never asked again
                // for a permission it already grants.
                val permissionNotGranted = permissionAndGrantedStatus.filterNot { it.value }
                val platformPermissionsWithoutGrantAccess = permissionNotGranted.keys.toList().map {
                    convertR89PermissionToPlatformPermission(it)
                }
                if (needsRationale) {
                    showRationale(
                        permissionRationaleSetting,
                        platformPermissionsWithoutGrantAccess,
                        onIgnoreRequestPermission = {
                            resultCallback.invoke(permissionAndGrantedStatus)
                        },
                        onAllowedRequestPermission = {
                            requestPlatformMultiplePermissions(platformPermissionsWithoutGrantAccess) { grantAccessAfterRationale ->
                                R89LogUtil.d(
                                    TAG,
                                    "After Rationale after request ¿permission granted? ->\n${grantAccessAfterRationale.entries.joinToString("\n") { "${it.key.name} -> ${it.value}" }}"
                                )
                                // Map plus lets the right side win. {PRECISE=true,
                                // APPROXIMATE=false} + {APPROXIMATE=true} gives both true, and
                                // keys the platform leaves out keep their earlier value.
                                resultCallback.invoke(permissionAndGrantedStatus + grantAccessAfterRationale)
                            }
                        }
                    )
                } else {
                    R89LogUtil.d(TAG,"No Rationale Requesting permission: $platformPermissionsWithoutGrantAccess")
                    requestPlatformMultiplePermissions(platformPermissionsWithoutGrantAccess) { grantedAfterRationale ->
                        R89LogUtil.d(
                            TAG,
                            "No Rationale after request ¿permission granted? ->\n${grantedAfterRationale.entries.joinToString("\n") { "${it.key.name} -> ${it.value}" }}"
                        )
                        // This is the same merge as the rationale path, without the rationale
                        // step.
                        resultCallback.invoke(permissionAndGrantedStatus + grantedAfterRationale)
                    }
                }
            } else {
                // Every permission is already granted, so the status goes back with no request.
                resultCallback.invoke(permissionAndGrantedStatus)
            }
        } else {
            resultCallback.invoke(permissionAndGrantedStatus)
        }
    }

    private fun showRationale(
        permissionRationaleSetting: PermissionRationaleSettings,
        platformPermissionsThatNeedRationale: List<String>,
        onIgnoreRequestPermission: () -> Unit,
        onAllowedRequestPermission: () -> Unit,
    ) {
        // The strings are joined by newlines and one newline is prefixed, so ["A", "B"] becomes
        // "\nA\nB".
        val commaSeparatedPermissions = "\n" + platformPermissionsThatNeedRationale.joinToString("\n")
        // Localization happens before each display, using the settings the caller passed.
        val rationaleSetting = localizeRationale(permissionRationaleSetting)
        R89LogUtil.d(
            TAG,
            "Showing rationale for permission: $commaSeparatedPermissions"
        )
        // Both callbacks are wrapped so the user's choice is logged before control returns to the
        // requesting method.
        showPlatformRationale(
            rationaleSetting = rationaleSetting,
            commaSeparatedPermissions = commaSeparatedPermissions,
            onIgnoreRequestPermission = {
                R89LogUtil.d(TAG,"After Rationale Ignoring permission: $commaSeparatedPermissions")
                onIgnoreRequestPermission.invoke()
            },
            onAllowedRequestPermission = {
                R89LogUtil.d(TAG,"After Rationale Requesting permission: $commaSeparatedPermissions")
                onAllowedRequestPermission.invoke()
            },
        )
    }

    /**
     * Turns the caller's rationale settings into the text that showPlatformRationale displays.
     */
    protected abstract fun localizeRationale(rationaleSetting: PermissionRationaleSettings): PermissionRationaleLocalized

    protected abstract fun showPlatformRationale(
        rationaleSetting: PermissionRationaleLocalized, commaSeparatedPermissions: String,
        onIgnoreRequestPermission: () -> Unit,
        onAllowedRequestPermission: () -> Unit
    )

    /**
     * Every public method routes through this, so each enum value needs a platform string here.
     */
    protected abstract fun convertR89PermissionToPlatformPermission(permission: R89RuntimePermission): String

    protected abstract fun convertPlatformPermissionToR89Permission(platformPermission: String): R89RuntimePermission?

    protected abstract fun checkPlatformPermission(manifestPermissionString: String): Boolean

    /**
     * The returned map is merged over the pre-request status, so its entries replace the earlier
     * false values for the same permissions.
     */
    protected abstract fun requestPlatformMultiplePermissions(
        platformPermissions: List<String>,
        resultCallback: (Map<R89RuntimePermission, Boolean>) -> Unit
    )

    /**
     * It receives a single platform string, and its boolean goes to the caller unchanged.
     */
    protected abstract fun requestPlatformSinglePermission(
        manifestPermissionString: String,
        resultCallback: (result: Boolean) -> Unit
    )

    /**
     * A true answer for any permission in a batch makes the whole request show a rationale first.
     */
    protected abstract fun permissionNeedsRationale(platformPermission: String): Boolean
}
