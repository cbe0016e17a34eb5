package com.velmelor.app.util

import androidx.lifecycle.asFlow
import com.velmelor.app.api.NetworkResponse
import com.velmelor.app.data.DataStore
import com.velmelor.app.data.model.ClientLog
import com.velmelor.app.data.model.LogLevel
import com.velmelor.app.repository.BaseRepository
import dagger.Lazy
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
@Singleton
class ClientLoggingService @Inject constructor(
    private val baseRepository: Lazy<BaseRepository>,
    internal val dataStore: DataStore
) {
    
    // Track current screen for log context
    private val currentScreenName = AtomicReference<String?>()
    
    // Scope for fire-and-forget logging operations
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    
    // Cached user ID and editorial slug for log paths
    internal val cachedUserId = AtomicReference<String?>(null)
    internal val cachedEditorialSlug = AtomicReference<String?>("")
    
    // In-memory queue for logs that could not be sent
    internal val logQueue = ConcurrentLinkedQueue<ClientLog>()
    internal val maxQueueSize = 1000
    private val isFlushingQueue = AtomicBoolean(false)
    
    // Lock guarding the draining of the log queue
    private val queueDrainLock = Any()
    
    // Maximum number of stack trace frames kept
    private val maxStackTraceFrames = 10
    
    // Maximum total context items
    private val maxContextItems = 50
    
    // Maximum length for each context item
    private val maxContextItemLength = 500
    
    // Package prefix for app code (used for stack trace filtering)
    private val appPackagePrefix = "com.velmelor.app"
    
    init {
        // Flush queued logs once a bearer token is available
        serviceScope.launch {
            dataStore._bearerToken.asFlow()
                .catch { /* ignore errors */ }
                .collect { token ->
                    if (!token.isNullOrBlank()) {
                        flushLogQueue()
                    }
                }
        }
        
        // Cache editorial slug and user ID
        serviceScope.launch {
            combine(
                dataStore.getEditorialSlug(),
                dataStore.getEditorialSlug().flatMapLatest { slug ->
                    dataStore.getUid(slug)
                }
            ) { slug, uid ->
                Pair(slug, uid)
            }.catch {
                // Fall back to reading the values once
                refreshUserCache()
            }
                .onCompletion { cause ->
                    if (cause == null) {
                        // Flush any queued logs once the flow completes normally
                        flushLogQueue()
                    }
                }
                .collect { (slug, uid) ->
                    cachedEditorialSlug.set(slug)
                    cachedUserId.set(if (uid.isNullOrBlank()) null else uid)
                }
        }
    }
    
    companion object {
        // Session ID that persists for the app lifetime
        @Volatile
        private var sessionIdValue: String? = null
        
        val sessionId: String
            get() {
                sessionIdValue?.let { return it }
                synchronized(this) {
                    var id = sessionIdValue
                    if (id == null) {
                        id = UUID.randomUUID().toString()
                        sessionIdValue = id
                    }
                    return id
                }
            }
        
        fun setSessionId(id: String) {
            sessionIdValue = id
        }
    }
    
    /**
     * Refreshes the cached editorial slug and user ID.
     */
    internal suspend fun refreshUserCache() {
        try {
            val slug = dataStore.getEditorialSlug().first()
            val uid = dataStore.getUid(slug).first()
            cachedEditorialSlug.set(slug)
            cachedUserId.set(if (uid.isNullOrBlank()) null else uid)
        } catch (e: Exception) {
        }
    }
    
    /**
     * Sets the current screen name for log context
     */
    fun setCurrentScreen(screenName: String?) {
        currentScreenName.set(screenName)
    }
    
    /**
     * Gets the current screen name for log context
     */
    private fun getCurrentScreen(): String? {
        return currentScreenName.get()
    }
    
    /**
     * Generates a UUID for request identification
     */
    fun generateRequestID(): String {
        return UUID.randomUUID().toString()
    }
    
    /**
     * Gets the app version in the format "versionName (versionCode)"
     */
    private fun getAppVersion(): String {
        return "5.4.3 (10132)"
    }
    
    /**
     * Gets the current session ID
     */
    private fun getSessionID(): String {
        return sessionId
    }
    
    /**
     * Gets the cached user ID, or null if the user hasn't logged in yet.
     */
    private fun getUserID(): String? {
        return cachedUserId.get()
    }
    
    /**
     * Gets the current timestamp as ISO-8601 string
     */
    private fun getCurrentTimestamp(): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(Date())
    }
    
    /**
     * Creates a ClientLog entry with current timestamp
     */
    internal fun createLogEntry(
        level: LogLevel,
        message: String,
        event: String? = null,
        context: List<String>? = null,
        screen: String? = null,
        requestID: String? = null
    ): ClientLog {
        val currentScreen = screen ?: getCurrentScreen()
        return ClientLog(
            timestamp = getCurrentTimestamp(),
            level = level.value,
            platform = "android",
            appVersion = getAppVersion(),
            userId = getUserID(),
            sessionId = getSessionID(),
            requestId = requestID,
            screen = currentScreen,
            event = event,
            message = message,
            context = context
        )
    }
    
    /**
     * Logs an entry at the specified level
     */
    fun log(
        level: LogLevel,
        message: String,
        event: String? = null,
        context: List<String>? = null,
        screen: String? = null,
        requestID: String? = null
    ) {
        // Fire-and-forget using the service's lifecycle-independent scope
        serviceScope.launch {
            try {
                val logEntry = createLogEntry(level, message, event, context, screen, requestID)
                sendLogs(listOf(logEntry))
            } catch (e: Exception) {
            }
        }
    }
    
    /**
     * Convenience method for DEBUG level logging
     */
    fun logDebug(
        message: String,
        event: String? = null,
        context: List<String>? = null,
        screen: String? = null,
        requestID: String? = null
    ) {
        log(LogLevel.DEBUG, message, event, context, screen, requestID)
    }
    
    /**
     * Convenience method for INFO level logging
     */
    fun logInfo(
        message: String,
        event: String? = null,
        context: List<String>? = null,
        screen: String? = null,
        requestID: String? = null
    ) {
        log(LogLevel.INFO, message, event, context, screen, requestID)
    }
    
    /**
     * Convenience method for WARNING level logging
     */
    fun logWarning(
        message: String,
        event: String? = null,
        context: List<String>? = null,
        screen: String? = null,
        requestID: String? = null
    ) {
        log(LogLevel.WARNING, message, event, context, screen, requestID)
    }
    
    /**
     * Formats a stack trace element for readability
     */
    private fun formatStackTraceElement(element: StackTraceElement): String {
        val formatted = "at ${element.className}.${element.methodName}(${element.fileName}:${element.lineNumber})"
        return if (formatted.length > maxContextItemLength) {
            formatted.take(maxContextItemLength - 3) + "..."
        } else {
            formatted
        }
    }
    
    /**
     * Filters stack trace to keep only relevant frames:
     * - Top 3 frames (immediate context)
     * - Frames from app packages (com.velmelor.app.*)
     * - Remaining frames up to the frame limit
     */
    internal fun getFilteredStackTrace(error: Throwable): List<String> {
        val fullStackTrace = error.stackTrace
        if (fullStackTrace.isEmpty()) return emptyList()
        
        val filtered = mutableListOf<String>()
        val seen = mutableSetOf<StackTraceElement>()
        
        // Add top 3 frames (immediate context)
        fullStackTrace.take(3).forEach { element ->
            if (!seen.contains(element)) {
                filtered.add(formatStackTraceElement(element))
                seen.add(element)
            }
        }
        
        // Add frames from app packages
        fullStackTrace.forEach { element ->
            if (filtered.size >= maxStackTraceFrames) return@forEach
            
            if (!seen.contains(element) && element.className.startsWith(appPackagePrefix)) {
                filtered.add(formatStackTraceElement(element))
                seen.add(element)
            }
        }
        
        // Fill remaining space with other frames
        fullStackTrace.forEach { element ->
            if (filtered.size >= maxStackTraceFrames) return@forEach
            
            if (!seen.contains(element)) {
                filtered.add(formatStackTraceElement(element))
                seen.add(element)
            }
        }
        
        return filtered
    }
    
    /**
     * Truncates context if it exceeds limits
     */
    internal fun truncateContext(
        existingContext: List<String>?,
        stackTraceLines: List<String>
    ): List<String> {
        val context = mutableListOf<String>()
        
        // Add existing context first
        existingContext?.forEach { item ->
            if (context.size < maxContextItems) {
                val truncated = if (item.length > maxContextItemLength) {
                    item.take(maxContextItemLength - 3) + "..."
                } else {
                    item
                }
                context.add(truncated)
            }
        }
        
        // Add stack trace lines
        stackTraceLines.forEach { line ->
            if (context.size < maxContextItems) {
                context.add(line)
            }
        }
        
        return context
    }
    
    /**
     * Logs an error with stack trace context
     */
    fun logError(
        error: Throwable,
        event: String? = null,
        context: List<String>? = null,
        screen: String? = null,
        requestID: String? = null
    ) {
        serviceScope.launch {
            try {
                val stackTrace = getFilteredStackTrace(error)
                val truncatedContext = truncateContext(context, stackTrace)
                
                val logEntry = createLogEntry(
                    level = LogLevel.ERROR,
                    message = error.message ?: "Unknown error",
                    event = event ?: error.javaClass.simpleName,
                    context = truncatedContext,
                    screen = screen,
                    requestID = requestID
                )
                
                sendLogs(listOf(logEntry))
            } catch (e: Exception) {
            }
        }
    }
    
    /**
     * Sends logs to backend with retry logic
     */
    fun sendLogs(logs: List<ClientLog>) {
        // Use fire-and-forget pattern with retry logic
        serviceScope.launch {
            sendLogsWithRetry(logs)
        }
    }
    
    /**
     * Sends logs with exponential backoff retry logic
     */
    private suspend fun sendLogsWithRetry(
        logs: List<ClientLog>,
        maxRetries: Int = 3,
        initialDelayMs: Long = 1000
    ) {
        var currentDelay = initialDelayMs
        var attempt = 0
        
        while (attempt <= maxRetries) {
            try {
                // Check if user is authenticated (using the current bearer token)
                val token = dataStore._bearerToken.value
                if (token.isNullOrBlank()) {
                    // User not authenticated - queue for later
                    logs.forEach { log ->
                        if (logQueue.size < maxQueueSize) {
                            logQueue.offer(log)
                        } else {
                            // Drop oldest log (FIFO)
                            logQueue.poll()
                            logQueue.offer(log)
                        }
                    }
                    return
                }
                
                // Try to send logs via repository
                val response = baseRepository.get().sendClientLogs(logs)
                
                when (response) {
                    is NetworkResponse.Success -> {
                        // Success
                        return
                    }
                    is NetworkResponse.AuthError -> {
                        // Auth error - queue logs for later
                        logs.forEach { log ->
                            if (logQueue.size < maxQueueSize) {
                                logQueue.offer(log)
                            } else {
                                logQueue.poll()
                                logQueue.offer(log)
                            }
                        }
                        return
                    }
                    is NetworkResponse.NetworkError,
                    is NetworkResponse.UnknownError -> {
                        // Retry these errors
                        if (attempt < maxRetries) {
                            delay(currentDelay)
                            currentDelay *= 2 // Exponential backoff
                            attempt++
                            continue
                        }
                    }
                    is NetworkResponse.ApiError -> {
                        // For 5xx errors, retry; for other API errors, drop
                        if (response.code >= 500 && attempt < maxRetries) {
                            delay(currentDelay)
                            currentDelay *= 2
                            attempt++
                            continue
                        }
                        // Other API errors - drop
                        return
                    }
                }
            } catch (e: Exception) {
                // Retry on exceptions
                if (attempt < maxRetries) {
                    delay(currentDelay)
                    currentDelay *= 2
                    attempt++
                    continue
                }
            }
            
            // If we've exhausted retries, queue the logs
            if (attempt >= maxRetries) {
                logs.forEach { log ->
                    if (logQueue.size < maxQueueSize) {
                        logQueue.offer(log)
                    } else {
                        logQueue.poll()
                        logQueue.offer(log)
                    }
                }
                return
            }
        }
    }
    
    /**
     * Sends all queued logs
     */
    internal fun flushLogQueue() {
        // Use atomic compare-and-set to prevent concurrent flushes
        if (!isFlushingQueue.compareAndSet(false, true)) {
            return
        }
        
        serviceScope.launch {
            try {
                val logsToSend = mutableListOf<ClientLog>()
                synchronized(queueDrainLock) {
                    var log = logQueue.poll()
                    while (log != null) {
                        logsToSend.add(log)
                        log = logQueue.poll()
                    }
                }
                if (logsToSend.isNotEmpty()) {
                    sendLogsWithRetry(logsToSend)
                }
            } catch (e: Exception) {
            } finally {
                isFlushingQueue.set(false)
            }
        }
    }
}
