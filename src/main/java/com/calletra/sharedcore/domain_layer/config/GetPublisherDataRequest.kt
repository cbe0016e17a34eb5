/*
 * Fetches publisher data for a publisher id without blocking the caller. invoke launches a
 * coroutine in the given scope on the given dispatcher and queries the repository using the
 * SDK-wide api key, debug flag and iOS flag. It then forwards the outcome to the success or
 * failure callback, which run inside that coroutine.
 */
package com.calletra.sharedcore.domain_layer.config

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.domain_layer.models.PublisherData
import com.calletra.sharedcore.domain_layer.repositories.ManagerRepository
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class GetPublisherDataRequest(
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    private val managerRepository: ManagerRepository
) {

    /**
     * Requests the publisher data on [dispatcher] and reports the result
     * to [onSuccess] or [onFailure].
     **/
    operator fun invoke(
        pubId: String,
        onSuccess: (publisherData: PublisherData) -> Unit,
        onFailure: (exception: Throwable) -> Unit
    ) {
        // invoke returns at once, and cancelling scope before the request finishes drops both
        // callbacks.
        scope.launch(dispatcher) {
            managerRepository.getPublisherInfo(
                pubId = pubId,
                apiKey = R89SDKCommon.sdkApiKey,
                useTestApp = R89SDKCommon.isDebug,
                isIOS = R89SDKCommon.isIOS
            ).apply {
                onSuccess {
                    onSuccess.invoke(it)
                }
                exceptionOrNull()?.let { exception ->
                    onFailure.invoke(exception)
                }
            }
        }
    }

}
