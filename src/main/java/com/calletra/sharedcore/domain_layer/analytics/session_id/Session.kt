package com.calletra.sharedcore.domain_layer.analytics.session_id

import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89Date

data class Session(
    public val id: String = "",
    public val expiresInSeconds: Int = 0,
    public val startDate: R89Date? = null,
    public val endDate: R89Date? = null
) {
    fun start(withDate: R89Date): Session = copy(startDate = withDate)

    // Sets endDate.
    fun end(withDate: R89Date): Session = copy(endDate = withDate)

    // Clears endDate, keeping the rest of the session state.
    fun resume(): Session  = copy(endDate = null)

    fun isEnded(comparedToDate: R89Date): Boolean {
        if (endDate != null && startDate != null) {
            val diffInMilliseconds = comparedToDate.toEpochMilliseconds() - endDate.toEpochMilliseconds()

            if (diffInMilliseconds < 0) return true // compared date lies before the end date. Consider as ended.

            val secondsInMilliseconds = expiresInSeconds * 1000
            if (diffInMilliseconds > secondsInMilliseconds) return true // difference is higher than session time allotment. Consider as ended.
        }
        return false
    }
}
