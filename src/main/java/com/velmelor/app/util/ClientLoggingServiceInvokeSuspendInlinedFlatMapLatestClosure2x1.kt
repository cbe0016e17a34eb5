package com.velmelor.app.util

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

// Switches to the uid flow of the latest editorial slug.
class ClientLoggingServiceInvokeSuspendInlinedFlatMapLatestClosure2x1(
    private val service: ClientLoggingService,
) : suspend (FlowCollector<String?>, String) -> Unit {

    override suspend fun invoke(collector: FlowCollector<String?>, editorialSlug: String) {
        collector.emitAll(service.dataStore.getUid(editorialSlug))
    }
}
