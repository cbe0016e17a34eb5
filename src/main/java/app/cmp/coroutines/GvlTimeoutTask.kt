package app.cmp.coroutines

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Awaits the deferred for at most 500 ms; returns null on timeout.
 */
suspend fun gvlTimeoutTask(deferred: Deferred<Any>): Any? =
    withTimeoutOrNull(500) { awaitGoogleVendor(deferred) }
