/*
 * Creates R89Date values backed by java.util.Date, either from the current system clock or from a
 * given epoch-millisecond count.
 */
package com.calletra.sharedcore.os_layer.internal_toolbox.date_time

import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89Date
import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory

import java.util.Date

class R89DateFactoryAndroidImpl : R89DateFactory {
    override fun now(): R89Date {
        return R89DateAndroidImpl(Date())
    }

    /**
     * Negative counts give instants before the epoch.
     */
    override fun fromEpochMilliseconds(epochMillis: Long): R89Date {
        return R89DateAndroidImpl(Date(epochMillis))
    }

}
