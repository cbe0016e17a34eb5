/*
 * Inclusive range where contains compares epoch milliseconds, so dates equal to either endpoint
 * are inside it.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox.date_time

class R89DateRange(
    private val start: R89Date,
    private val endInclusive: R89Date,
) {
    operator fun contains(date: R89Date): Boolean =
        (start <= date && date <= endInclusive)
}
