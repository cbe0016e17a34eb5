/*
 * Holds a response body and its timestamp header, 0 when absent.
 */
package api

data class ApiResponse(val body: String, val timestamp: Long)
