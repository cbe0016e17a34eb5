/*
 * Log severity levels, each paired with its lowercase string value.
 */
package com.velmelor.app.data.model

enum class LogLevel(val value: String) {
    DEBUG("debug"),
    INFO("info"),
    WARNING("warning"),
    ERROR("error")
}
