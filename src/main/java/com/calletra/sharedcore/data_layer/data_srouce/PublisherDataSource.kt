/*
 * Declares how publisher configuration is fetched: a suspending call sends a request body, API
 * version and key, and returns a PublisherScheme wrapped in GeneralDataScheme.
 */
package com.calletra.sharedcore.data_layer.data_srouce

import com.calletra.sharedcore.data_layer.schemes_models.GeneralDataScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.PublisherRequestBody
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme

interface PublisherDataSource {

    suspend fun getPublisherInfo(
        body: PublisherRequestBody,
        apiVersion: String,
        apiKey: String
    ): GeneralDataScheme<PublisherScheme>

    companion object {
        const val BASE_URL = "https://sdk-config.adsdk.example/"
    }
}
