/*
 * Sends a failed NetworkResponse to ClientLoggingService.logError at most once, picking a default
 * event name by failure kind unless the caller passes one. API errors are wrapped in an exception
 * built from their code and body message, network errors pass their own throwable, and unknown
 * errors log only when they carry one.
 */
package com.velmelor.app.util

import com.velmelor.app.api.ErrorResponse
import com.velmelor.app.api.NetworkResponse

/**
 * Extension functions for NetworkResponse to automatically log errors/crashes.
 */

/**
 * Log API error (401, 500, or any error code/message)
 * Usage: response.logApiError(clientLoggingService)
 */
fun <T : Any> NetworkResponse<T, ErrorResponse>.logApiError(
    clientLoggingService: ClientLoggingService,
    event: String? = null,
    context: List<String>? = null,
    requestID: String? = null,
) {
    // ApiError, NetworkError and UnknownError are handled; any other variant reaches else and
    // nothing is logged. A non-null event replaces every default name below.
    when (this) {
        is NetworkResponse.ApiError -> {
            // Both branches build "API Error <code>: <message>"; only the default event differs,
            // e.g. code 500 gives "api_error_500" while 404 gives "api_error_handled".
            if (this.code == 500) {
                // Log 500 server errors
                clientLoggingService.logError(
                    error = Exception("API Error 500: ${this.body.message}"),
                    event = event ?: "api_error_500",
                    context = context,
                    requestID = requestID
                )
            } else {
                // Log all other API errors (401, 404, 400, etc.)
                clientLoggingService.logError(
                    error = Exception("API Error ${this.code}: ${this.body.message}"),
                    event = event ?: "api_error_handled",
                    context = context,
                    requestID = requestID
                )
            }
        }
        is NetworkResponse.NetworkError -> {
            // The error's message is added as a "URL: " entry at the end of the context, or
            // becomes the only entry when context is null.
            clientLoggingService.logError(
                error = this.error,
                event = event ?: "api_network_error",
                context = context?.plus("URL: ${this.error.message}") ?: listOf("URL: ${this.error.message}"),
                requestID = requestID
            )
        }
        is NetworkResponse.UnknownError -> {
            // A null error means this case logs nothing.
            this.error?.let {
                clientLoggingService.logError(
                    error = it,
                    event = event ?: "api_error_handled",
                    context = context,
                    requestID = requestID
                )
            }
        }
        else -> {
            // Success - do nothing
        }
    }
}
