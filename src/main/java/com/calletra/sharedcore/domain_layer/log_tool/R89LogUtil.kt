/*
 * Every public call goes through log. The entry is kept in an in-memory list for readers, printed
 * by osLogger, and then, unless disableSendLog is set, appended to logFile and sent to the server
 * when sending is on and keys are present. Each output that is null is skipped.
 */
package com.calletra.sharedcore.domain_layer.log_tool

import com.calletra.sharedcore.data_layer.schemes_models.diagnostics.send_log.LogRequestBodyScheme
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.models.AuthoriseEmployeeResponseData
import com.calletra.sharedcore.domain_layer.diagnostics.send_log.usecase.SendLogUseCase
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleFileSave

object R89LogUtil {

    private const val TAG = "LogUtil"

    data class LogEntry(
        val tag: String,
        val message: String,
        val level: LogLevels,
        val timestamp: Long,
        val fullLog: String
    )

    /**
     * While this is null, entries are still kept in the list but not printed.
     */
    internal var osLogger: IOSLogger? = null

    /** Where the logs are also written while the cheat screen's "Save Logs" is on. */
    internal var logFile: ISimpleFileSave? = null

    /** The cheat screen's "Send Logs": each log goes to the diagnostics server with the employee's keys. */
    internal var sendLogUseCase: SendLogUseCase? = null
    internal var authorisationKeys: AuthoriseEmployeeResponseData? = null
    internal var sendLogsToServer = false

    /**
     * Guarded by its own lock; getAllLogs hands out a copy, so a reader never sees the list
     * change.
     */
    private val logs = mutableListOf<LogEntry>()

    fun getAllLogs(): List<LogEntry> = synchronized(logs) { logs.toList() }

    fun v(tag: String, message: String, disableSendLog: Boolean = false) = log(LogLevels.VERBOSE, tag, message, disableSendLog)

    fun d(tag: String, message: String, disableSendLog: Boolean = false) = log(LogLevels.DEBUG, tag, message, disableSendLog)

    fun i(tag: String, message: String, disableSendLog: Boolean = false) = log(LogLevels.INFO, tag, message, disableSendLog)

    fun w(tag: String, message: String, disableSendLog: Boolean = false) = log(LogLevels.WARN, tag, message, disableSendLog)

    fun e(tag: String, message: String, disableSendLog: Boolean = false) = log(LogLevels.ERROR, tag, message, disableSendLog)

    /**
     * The whole stack trace becomes the message.
     */
    fun e(tag: String, throwable: Throwable, disableSendLog: Boolean = false) =
        log(LogLevels.ERROR, tag, throwable.stackTraceToString(), disableSendLog)

    fun wtf(tag: String, message: String, disableSendLog: Boolean = false) = log(LogLevels.ASSERT, tag, message, disableSendLog)

    private fun log(level: LogLevels, tag: String, message: String, disableSendLog: Boolean) {
        // Every tag gets the prefix: d("Ads", "x") is stored and printed under R89_Ads.
        val r89Tag = "R89_$tag"
        val timestamp = System.currentTimeMillis()
        // For w("Ads", "no fill") at timestamp 123, fullLog reads "123 W/R89_Ads: no fill".
        val entry = LogEntry(r89Tag, message, level, timestamp, "$timestamp ${level.name[0]}/$r89Tag: $message")
        synchronized(logs) { logs.add(entry) }
        osLogger?.print(level, r89Tag, message)
        // Not for the file's and the sending's own logs, which would log again
        if (disableSendLog) return
        logFile?.appendLogToFile(entry.fullLog)
        val keys = authorisationKeys
        // The keys are read once, so the send and its token refresh use the same copy. A refresh
        // stores that copy with the new id and refresh tokens.
        if (sendLogsToServer && keys != null) {
            sendLogUseCase?.invoke(
                LogRequestBodyScheme(timestamp, level.name, r89Tag, message),
                keys,
                onSuccess = {},
                refreshTokenData = { authorisationKeys = keys.copy(idToken = it.accessToken, refreshToken = it.refreshToken) },
                networkFailure = { e(TAG, it, true) }
            )
        }
    }
}
