package com.velmelor.app.api

import java.io.IOException

/**
 * A sealed class that encapsulates successful outcome with a body of type [T]
 * or an error with a body of type [U].
 */
sealed class NetworkResponse<out T : Any, out U : Any> {
    /**
     * Success response with body
     */
    data class Success<T : Any>(val body: T) : NetworkResponse<T, Nothing>()

    /**
     * Failure response with body
     */
    data class ApiError<U : Any>(val body: U, val code: Int) : NetworkResponse<Nothing, U>()

    /**
     * Network error
     */
    data class NetworkError(val error: IOException) : NetworkResponse<Nothing, Nothing>()

    /**
     * Authentication error
     */
    data class AuthError(val error: Any? = null) : NetworkResponse<Nothing, Nothing>()

    /**
     * Any other error
     */
    data class UnknownError(val error: Throwable?) : NetworkResponse<Nothing, Nothing>()
}
