/*
 * Awaits a deferred Result and, only if it holds a failure, reports FAILED_LOGO_DOWNLOAD to
 * ChoiceCmp.callback when a callback is set.
 */
package app.cmp.coroutines

import com.inmobi.cmp.ChoiceCmp
import com.inmobi.cmp.model.ChoiceError
import kotlinx.coroutines.Deferred

internal class BrandingLogoAwaitLambda(private val deferred: Deferred<Result<Unit>>) {
    suspend operator fun invoke() {
        deferred.await().onFailure { ChoiceCmp.callback?.onCmpError(ChoiceError.FAILED_LOGO_DOWNLOAD) }
    }
}
