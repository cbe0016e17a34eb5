package com.velmelor.app.util

import kotlinx.coroutines.flow.FlowCollector

// Flushes queued logs once a non-blank value arrives.
internal class ClientLoggingServiceClosure1x2(
    private val service: ClientLoggingService,
) : FlowCollector<String?> {

    override suspend fun emit(value: String?) {
        if (value.isNullOrBlank()) return
        if (service.logQueue.isNotEmpty()) {
            service.flushLogQueue()
        }
    }
}
