/*
 * Wraps a java.util.Date as the shared R89Date type, exposing epoch milliseconds and a UTC text
 * form.
 */
package com.calletra.sharedcore.os_layer.internal_toolbox.date_time

import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89Date

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class R89DateAndroidImpl(private val date: Date) : R89Date {
    override fun toEpochMilliseconds(): Long {
        return date.time
    }

    /**
     * Date.toString renders in the device's default zone, unlike dateInUTC.
     */
    override fun toString(): String {
        return date.toString()
    }

    /**
     * Builds a new formatter on every read with its zone set to UTC, so the zzz field prints UTC
     * rather than the device zone.
     */
    override val dateInUTC: String get() {
        val timeZone = TimeZone.getTimeZone("UTC")
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS zzz")
        dateFormat.timeZone = timeZone

        return dateFormat.format(date)
    }

}
