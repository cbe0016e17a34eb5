package com.velmelor.app.util

import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow error handler for the log flush trigger.
 *
 * Errors are swallowed because flushing logs is best-effort work.
 */
internal class ClientLoggingServiceClosure1x1 : suspend (FlowCollector<String?>, Throwable) -> Unit {

    override suspend fun invoke(collector: FlowCollector<String?>, error: Throwable) {
        // Intentionally ignored.
    }
}
