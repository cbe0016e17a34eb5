/*
 * Suspending step that reports navigation to the MSPA regulation page, passing the view model's
 * mspaVersion as the page number.
 */
package app.dialog

import kotlinx.coroutines.CoroutineScope

class SaveConsentCoroutine(private val viewModel: MspaViewModel) {
    suspend fun run(coroutineScope: kotlinx.coroutines.CoroutineScope) {
        consent.ConsentActions.navigateToPage(
            regulation = consent.Regulation.MSPA,
            pageNo = viewModel.mspaVersion
        )
    }
}
