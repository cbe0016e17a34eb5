/*
 * Retrofit endpoint that posts a ClientLogsRequest body to client-logs and wraps the reply as
 * NetworkResponse of ClientLogsResponse or ErrorResponse.
 */
package com.velmelor.app.api

import com.velmelor.app.data.model.ClientLogsRequest
import com.velmelor.app.data.model.ClientLogsResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface ClientLogsApi {
    @POST("client-logs")
    suspend fun sendClientLogs(@Body request: ClientLogsRequest): NetworkResponse<ClientLogsResponse, ErrorResponse>
}
