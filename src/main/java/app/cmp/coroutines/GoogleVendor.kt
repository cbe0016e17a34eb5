package app.cmp.coroutines

import kotlinx.coroutines.Deferred

/**
 * Awaits a single deferred result.
 */
suspend fun awaitGoogleVendor(deferred: Deferred<Any>): Any =
    deferred.await()
