/*
 * Handles the onboarding next step for a two-page pager: page 0 animates to page 1, and any later
 * page finishes onboarding.
 */
package com.velmelor.app.ui

import androidx.compose.runtime.State
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState
import com.velmelor.app.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope

// Moves to the next onboarding page, or finishes onboarding on the last one.
@OptIn(ExperimentalPagerApi::class)
internal class OnBoardingNextOrFinishAction(
    private val pagerState: PagerState,
    private val editorialSlug: State<String?>,
    private val mainViewModel: MainViewModel,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (pagerState.currentPage < 1) {
            pagerState.animateScrollToPage(pagerState.currentPage + 1)
        } else {
            // With a null slug, the backend finish call is skipped, but onboarding is still marked
            // complete.
            editorialSlug.value?.also {
                mainViewModel.finishOnboarding(it)
            }
            mainViewModel.setHasCompletedOnboarding()
        }
    }
}
