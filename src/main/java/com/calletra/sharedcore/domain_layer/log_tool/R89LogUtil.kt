package com.calletra.sharedcore.domain_layer.log_tool

object R89LogUtil {

    data class LogEntry(
        val tag: String,
        val message: String,
        val level: LogLevels,
        val timestamp: Long,
        val fullLog: String
    )

    internal var osLogger: IOSLogger? = null

    private val logs = mutableListOf<LogEntry>()

    fun getAllLogs(): List<LogEntry> = synchronized(logs) { logs.toList() }

    fun v(tag: String, message: String, disableSendLog: Boolean = false) = log(LogLevels.VERBOSE, tag, message)

    fun d(tag: String, message: String, disableSendLog: Boolean = false) = log(LogLevels.DEBUG, tag, message)

    fun i(tag: String, message: String, disableSendLog: Boolean = false) = log(LogLevels.INFO, tag, message)

    fun w(tag: String, message: String, disableSendLog: Boolean = false) = log(LogLevels.WARN, tag, message)

    fun e(tag: String, message: String, disableSendLog: Boolean = false) = log(LogLevels.ERROR, tag, message)

    fun e(tag: String, throwable: Throwable, disableSendLog: Boolean = false) =
        log(LogLevels.ERROR, tag, throwable.stackTraceToString())

    fun wtf(tag: String, message: String, disableSendLog: Boolean = false) = log(LogLevels.ASSERT, tag, message)

    private fun log(level: LogLevels, tag: String, message: String) {
        val r89Tag = "R89_$tag"
        val timestamp = System.currentTimeMillis()
        val entry = LogEntry(r89Tag, message, level, timestamp, "$timestamp ${level.name[0]}/$r89Tag: $message")
        synchronized(logs) { logs.add(entry) }
        osLogger?.print(level, r89Tag, message)
    }
}
