/*
 * Request body linking a user id to an editorial slug.
 */
package com.velmelor.app.data.model

data class SetUserRequest(
    val userId: String,
    val editorialSlug: String
)
