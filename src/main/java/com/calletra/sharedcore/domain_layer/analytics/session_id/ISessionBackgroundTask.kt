package com.calletra.sharedcore.domain_layer.analytics.session_id

/**
 * A strategy interface for handling background task scheduling and cancellation.
 */
interface ISessionBackgroundTask {
    /**
     * Cancels any pending scheduled background tasks.
     */
    fun cancel()

    /**
     * Schedules a background task.
     *
     * @param initialDelayInMillis The milliseconds before the task should trigger
     */
    fun schedule(initialDelayInMillis: Long, pubUUID: String, apiKey: String)

    companion object {
        /** Tag for the scheduled session background tasks. */
        const val TAG: String = "SessionBackgroundTask"
    }
}
