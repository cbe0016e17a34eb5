/*
 * Animates the onboarding pager one page back; the target is always currentPage minus one, with no
 * lower bound checked here.
 */
package com.velmelor.app.ui

import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.PagerState
import kotlinx.coroutines.CoroutineScope

// Scrolls the onboarding pager back to the previous page.
@OptIn(ExperimentalPagerApi::class)
internal class OnBoardingPreviousPageAction(
    private val pagerState: PagerState,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(pagerState.currentPage - 1)
    }
}
