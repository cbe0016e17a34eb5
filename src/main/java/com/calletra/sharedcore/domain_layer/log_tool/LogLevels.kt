/*
 * Log severities; R89LogUtil writes the first letter of the level's name in each log line.
 */
package com.calletra.sharedcore.domain_layer.log_tool

enum class LogLevels {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    ASSERT
}
