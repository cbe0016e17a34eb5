package com.velmelor.app.util

import com.velmelor.app.data.model.LogLevel
import kotlinx.coroutines.CoroutineScope

/**
 * Builds an error log entry from a throwable and sends it.
 */
internal class ClientLoggingServiceLogErrorClosure(
    private val error: Throwable,
    private val context: List<String>?,
    private val service: ClientLoggingService,
    private val event: String,
    private val screen: String?,
    private val requestID: String?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val message = error.message ?: error.toString()

            val merged = mutableListOf<String>()
            if (context != null) merged.addAll(context)
            merged.add("Exception: ${error.javaClass.simpleName}")
            val stackTrace = service.getFilteredStackTrace(error)
            val truncatedContext = service.truncateContext(merged, stackTrace)

            val logEntry = service.createLogEntry(
                LogLevel.ERROR,
                message,
                event,
                truncatedContext.ifEmpty { null },
                screen,
                requestID
            )
            service.sendLogs(listOf(logEntry))
        } catch (e: Exception) {
            // Even error logging shouldn't crash the app - silent handling
        }
    }
}
