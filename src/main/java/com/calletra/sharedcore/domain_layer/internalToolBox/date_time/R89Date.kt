package com.calletra.sharedcore.domain_layer.internalToolBox.date_time

interface R89Date {
    override fun toString(): String

    /**
     * Returns the date as a string in UTC
     */
    val dateInUTC: String

    /**
     * Returns the R89Date instant as milliseconds since the Unix epoch.
     */
    fun toEpochMilliseconds(): Long

    operator fun compareTo(first: R89Date): Int {
        if (this.toEpochMilliseconds() > first.toEpochMilliseconds()) {
            return 1
        }
        if(this.toEpochMilliseconds() < first.toEpochMilliseconds()){
            return -1
        }
        return 0
    }

    operator fun rangeTo(rangeEnd: R89Date): R89DateRange = R89DateRange(this, rangeEnd)

    companion object {
        const val ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS zzz"
    }
}
