/*
 * Sends log lines to Android logcat, mapping each shared LogLevels value to the matching
 * android.util.Log priority and passing tag and message unchanged.
 */
package com.calletra.sharedcore.os_layer.log_tool

import android.util.Log

import com.calletra.sharedcore.domain_layer.log_tool.IOSLogger
import com.calletra.sharedcore.domain_layer.log_tool.LogLevels

class IOSLoggerAndroidImpl : IOSLogger {
    override fun print(logLevel: LogLevels, tag: String, message: String) {
        Log.println(
            when (logLevel) {
                LogLevels.VERBOSE -> Log.VERBOSE
                LogLevels.DEBUG -> Log.DEBUG
                LogLevels.INFO -> Log.INFO
                LogLevels.WARN -> Log.WARN
                LogLevels.ERROR -> Log.ERROR
                LogLevels.ASSERT -> Log.ASSERT
            },
            tag,
            message
        )
    }
}
