package com.velmelor.app.util

import kotlinx.coroutines.flow.FlowCollector

// Refreshes the user cache when the slug/user id flow fails.
internal class ClientLoggingServiceClosure2x3(
    private val service: ClientLoggingService,
) : suspend (FlowCollector<Pair<String, String?>>, Throwable) -> Unit {

    override suspend fun invoke(collector: FlowCollector<Pair<String, String?>>, error: Throwable) {
        service.refreshUserCache()
    }
}
