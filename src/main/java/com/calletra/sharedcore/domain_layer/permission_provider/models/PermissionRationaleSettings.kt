/*
 * Holds the same three rationale texts as PermissionRationaleLocalized, but each as a
 * LocalizedString rather than a String.
 */
package com.calletra.sharedcore.domain_layer.permission_provider.models

import com.calletra.sharedcore.domain_layer.localization.LocalizedString
import kotlinx.serialization.Serializable

/**
 * The annotation lets kotlinx.serialization encode and decode these settings.
 */
@Serializable
data class PermissionRationaleSettings(
    val rationaleTitle: LocalizedString,
    val rationaleDescription: LocalizedString,
    val rationaleAllowButtonText: LocalizedString,
)
