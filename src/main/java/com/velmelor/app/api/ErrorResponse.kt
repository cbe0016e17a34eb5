/*
 * Error body shape with status and an optional message and requestId.
 */
package com.velmelor.app.api

data class ErrorResponse(
    val status: Int,
    val message: String?,
    val requestId: String?
)
