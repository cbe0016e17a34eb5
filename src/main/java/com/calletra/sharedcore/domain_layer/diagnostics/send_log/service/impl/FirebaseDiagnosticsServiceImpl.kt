/*
 * Posts a diagnostics log as JSON to a path built from the user id and the package name under a
 * base URL, passing the auth token as the "auth" query parameter. Exceptions thrown while building
 * or sending the request are caught and returned as a failed Result. A response outside the
 * success range also becomes a failed Result carrying R89Error.SendLogFailed.
 */
package com.calletra.sharedcore.domain_layer.diagnostics.send_log.service.impl

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.data_layer.schemes_models.diagnostics.send_log.LogRequestBodyScheme
import com.calletra.sharedcore.domain_layer.diagnostics.send_log.service.DiagnosticsService
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess

internal class FirebaseDiagnosticsServiceImpl(
    private val ktorClient: HttpClient,
    private val packageName: String,
    private val baseUrl: String = FIREBASE_DIAGNOSTICS_BASE_URL
) : DiagnosticsService {

    companion object {
        const val FIREBASE_DIAGNOSTICS_BASE_URL = "https://sdk-diagnostics.example/"
    }

    override suspend fun sendLog(
        body: LogRequestBodyScheme,
        authToken: String,
        userId: String
    ): Result<Unit> {
        return try {
            // Dots are replaced so the package name can be used as a single path segment
            val sanitizedPackageName = packageName.replace('.', '_')
            val response: HttpResponse = ktorClient.post {
                header(HttpHeaders.ContentType, ContentType.Application.Json)
                parameter("auth", authToken)
                header(HttpHeaders.UserAgent, R89SDKCommon.r89UserAgent)
                // For example, userId "u1" and package "com.app.x" give
                // "<baseUrl>apps/u1/com_app_x.json".
                url("${baseUrl}apps/$userId/$sanitizedPackageName.json")
                setBody(body)
            }

            // isSuccess accepts only 2xx statuses, and the status is put into the error message.
            if (response.status.isSuccess()) {
                Result.success(Unit)
            } else {
                Result.failure(R89Error.SendLogFailed("Send log failed with status ${response.status}"))
            }
        } catch (e: Exception) {
            // Catching here keeps request and serialization errors inside the Result instead of
            // letting them reach the caller.
            Result.failure(e)
        }
    }
}
