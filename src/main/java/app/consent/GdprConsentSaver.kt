/*
 * Moves the GDPR consent flow to the page number held in the view model's stackLimit. The
 * navigation runs inside a coroutine scope, and save waits for it to finish.
 */
package app.consent

import consent.ConsentActions
import consent.Regulation
import kotlinx.coroutines.coroutineScope

class GdprConsentSaver(private val visibilityState: ConsentViewModel) {

    suspend fun save() {
        coroutineScope {
            ConsentActions.navigateToPage(
                regulation = Regulation.GDPR,
                pageNo = visibilityState.stackLimit
            )
        }
    }
}
