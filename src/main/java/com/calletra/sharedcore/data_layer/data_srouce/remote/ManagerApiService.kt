/*
 * Fetches a publisher's configuration file with an HTTP GET and returns it as a GeneralDataScheme
 * of PublisherScheme. The file name comes from the publisher UUID and the platform flag in the
 * request body. The request sends the API key and the SDK user agent as headers.
 */
package com.calletra.sharedcore.data_layer.data_srouce.remote

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.data_layer.data_srouce.PublisherDataSource
import com.calletra.sharedcore.data_layer.schemes_models.GeneralDataScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.PublisherRequestBody
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

internal class ManagerApiService(private val ktorClient: HttpClient, private val baseUrl: String) : PublisherDataSource {

    override suspend fun getPublisherInfo(
        body: PublisherRequestBody,
        apiVersion: String,
        apiKey: String
    ): GeneralDataScheme<PublisherScheme> {

        // A blank key fails at once with R89Error.ApiKeyIsEmpty, before any request is built.
        if (apiKey.isBlank()) {
            throw R89Error.ApiKeyIsEmpty("ManagerApiService getPublisher Info")
        }

        val platform =
            if (body.is_ios) "ios"
            else "android"


        val builder = HttpRequestBuilder()
        // baseUrl is joined with no separator, so it must already end in one. For example, pubUUID
        // "abc" with is_ios false gives baseUrl + "abc_android_config.json".
        builder.url(
            "$baseUrl${body.pubUUID}_${platform}_config.json"
        )
        builder.header(
            key = HttpHeaders.ContentType,
            value = ContentType.Application.Json
        )
        builder.header(
            key = "x-api-key",
            value = apiKey
        )
        builder.header(
            key = HttpHeaders.UserAgent,
            value = R89SDKCommon.r89UserAgent
        )
        builder.method = HttpMethod.Get

        // execute() sends the request, and body() converts the response into the declared return
        // type using the client's installed converters.
        return HttpStatement(builder, ktorClient).execute().body()
    }

}
