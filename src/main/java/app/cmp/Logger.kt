/*
 * Sends messages to Android's Log at the chosen level, but only when the level's priority is at
 * least 2 and the caller passes isEnabled as true. logDebug, logInfo and logError fill in the
 * level, tag and flag, then hand off to log.
 */
package app.cmp

import android.util.Log

internal object Logger {

    fun logDebug(msg: String) {
        log(LogLevel.DEBUG, "FontManager", msg, null, false)
    }

    inline fun logInfo(tag: String, msg: String) {
        log(LogLevel.INFO, tag, msg, null, false)
    }

    fun log(level: LogLevel, tag: String?, msg: String?, e: Throwable?, isEnabled: Boolean?) {
        // A null isEnabled counts as off, because only an explicit true passes this check.
        if (2 <= level.priority && isEnabled == true) {
            when (level) {
                LogLevel.VERBOSE -> Log.v(tag, msg, e)
                LogLevel.DEBUG -> Log.d(tag, msg, e)
                LogLevel.INFO -> Log.i(tag, msg, e)
                LogLevel.WARN -> Log.w(tag, msg, e)
                LogLevel.ERROR -> Log.e(tag, msg, e)
            }
        }
    }

    fun logError(
        tag: String? = "Inmobi Cmp",
        msg: String,
        e: Exception? = null,
        isEnabled: Boolean? = false
    ) {
        log(LogLevel.ERROR, tag, msg, e, isEnabled)
    }

}
