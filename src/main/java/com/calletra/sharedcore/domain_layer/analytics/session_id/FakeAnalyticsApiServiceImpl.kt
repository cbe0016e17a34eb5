/*
 * Answers the session-end call without network access, ignoring the body and key and returning a
 * random outcome.
 */
package com.calletra.sharedcore.domain_layer.analytics.session_id

import kotlin.random.Random

internal class FakeAnalyticsApiServiceImpl : AnalyticsApiService {
    override suspend fun sendSessionEnd(
        body: SessionIDBody?,
        apiKey: String
    ): Result<Unit> {
        val debugSubmitProbability = 30
        // nextInt(100) yields 0 to 99, so draws 0 to 29 fail, about 30 percent of calls.
        return if (Random.nextInt(100) < debugSubmitProbability) {
            Result.failure(Throwable("Debug mode random Credentials failed to send, this is not true a fail"))
        } else {
            Result.success(Unit)
        }
    }
}
