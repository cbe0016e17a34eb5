package com.velmelor.app.util

import com.velmelor.app.data.model.ClientLog
import kotlinx.coroutines.CoroutineScope

/**
 * Sends logs when a bearer token is present, otherwise queues them,
 * dropping the oldest entry once the queue is full.
 */
internal class ClientLoggingServiceSendLogsClosure(
    private val logs: List<ClientLog>,
    private val service: ClientLoggingService,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            if (logs.isEmpty()) return
            val token = service.dataStore._bearerToken.value
            if (!token.isNullOrBlank()) {
                service.sendLogsWithRetry(logs)
            } else {
                logs.forEach { log ->
                    if (service.logQueue.size < service.maxQueueSize) {
                        service.logQueue.offer(log)
                    } else {
                        service.logQueue.poll()
                        service.logQueue.offer(log)
                    }
                }
            }
        } catch (e: Exception) {
            // Silent handling
        }
    }
}
