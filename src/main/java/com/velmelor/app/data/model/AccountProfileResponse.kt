/*
 * Holds an editorial slug and an optional user; both are null when not supplied.
 */
package com.velmelor.app.data.model

data class AccountProfileResponse(
    val editorialSlug: String? = null,
    val user: AccountProfileUser? = null,
)
