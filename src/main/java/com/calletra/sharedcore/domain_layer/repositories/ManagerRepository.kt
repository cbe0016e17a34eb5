/*
 * Fetches the publisher config; the suspending call gives its outcome as a Result of
 * PublisherData.
 */
package com.calletra.sharedcore.domain_layer.repositories

import com.calletra.sharedcore.domain_layer.models.PublisherData

internal interface ManagerRepository {
    suspend fun getPublisherInfo(
        pubId: String,
        apiKey: String,
        useTestApp: Boolean,
        isIOS: Boolean
    ): Result<PublisherData>
}
