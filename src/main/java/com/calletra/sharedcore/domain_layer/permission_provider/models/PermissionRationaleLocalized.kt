/*
 * Holds the plain-string title, description and allow-button text of a permission rationale.
 */
package com.calletra.sharedcore.domain_layer.permission_provider.models

data class PermissionRationaleLocalized(
    val rationaleTitle: String,
    val rationaleDescription: String,
    val rationaleAllowButtonText: String,
)
