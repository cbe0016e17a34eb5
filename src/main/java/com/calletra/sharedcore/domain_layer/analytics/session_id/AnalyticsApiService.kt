/*
 * Declares a suspending session-end report that returns its outcome as a Result.
 */
package com.calletra.sharedcore.domain_layer.analytics.session_id

interface AnalyticsApiService {
    companion object {
        const val BASE_URL = "https://sdk-api.adsdk.example/"
    }

    suspend fun sendSessionEnd(body: SessionIDBody?, apiKey: String): Result<Unit>
}
