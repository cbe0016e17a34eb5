/*
 * Prints one line to the platform log; R89LogUtil passes the tag with its R89_ prefix.
 */
package com.calletra.sharedcore.domain_layer.log_tool

interface IOSLogger {
    fun print(logLevel: LogLevels, tag: String, message: String)
}
