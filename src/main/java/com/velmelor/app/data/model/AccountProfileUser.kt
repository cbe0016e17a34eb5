/*
 * Holds a user's optional account fields, including a nested location; every field defaults to
 * null.
 */
package com.velmelor.app.data.model

data class AccountProfileUser(
    val isPaidUser: Boolean? = null,
    val id: String? = null,
    val displayName: String? = null,
    val registrationTimestamp: Long? = null,
    val subscriptionTimestamp: Long? = null,
    val location: AccountProfileLocation? = null,
) {
    /**
     * Recomputed on each read: the trimmed name, or null when the name is null or only whitespace,
     * so "  " yields null.
     */
    val normalizedDisplayName: String?
        get() = displayName?.trim()?.takeIf { it.isNotEmpty() }
}
