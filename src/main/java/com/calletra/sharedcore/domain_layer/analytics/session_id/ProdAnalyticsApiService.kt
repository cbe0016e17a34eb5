/*
 * Posts the session-end body as JSON, with the API key and SDK user agent as headers. runCatching
 * wraps the whole call, so a blank key, a thrown request error or a non-success status all return
 * as Result.failure instead of propagating.
 */
package com.calletra.sharedcore.domain_layer.analytics.session_id

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess

class ProdAnalyticsApiService(private val ktorClient: HttpClient, private val baseUrl: String) : AnalyticsApiService {
    override suspend fun sendSessionEnd(
        body: SessionIDBody?,
        apiKey: String
    ): Result<Unit> = runCatching {
        // Sanity check API Credentials are not blank strings.
        if (apiKey.isBlank()) throw R89Error.ApiKeyIsEmpty("Analytics Send Session End")

        val response = ktorClient.post {
            header(HttpHeaders.ContentType, ContentType.Application.Json)
            header("x-api-key", apiKey)
            header(HttpHeaders.UserAgent, R89SDKCommon.r89UserAgent)
            // baseUrl is joined without a separator, so it must end with a slash for the path to
            // attach correctly.
            url("${baseUrl}analytics/send-session-end")
            setBody(body)
        }
        // isSuccess accepts only 2xx codes; a 404, for example, becomes a SendSessionFinishFailed
        // failure naming that status.
        if (response.status.isSuccess()) {
            Unit // Success
        } else {
            throw R89Error.SendSessionFinishFailed("Send session failed with status ${response.status}")
        }
    }

}
