/*
 * Awaits a deferred Result and logs any failure; a throwable that is not an Exception is logged
 * without e.
 */
package app.cmp.coroutines

import app.cmp.Logger
import kotlinx.coroutines.Deferred

internal class FontSetupAwaitLambda(private val deferred: Deferred<Result<Unit>>) {
    suspend operator fun invoke() {
        deferred.await().onFailure { Logger.logError(msg = "font setup failed", e = it as? Exception) }
    }
}
