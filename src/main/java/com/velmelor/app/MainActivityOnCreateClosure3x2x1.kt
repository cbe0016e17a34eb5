package com.velmelor.app

import kotlinx.coroutines.CoroutineScope

class MainActivityOnCreateClosure3x2x1(
    private val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (activity.mainViewModel.hasCompletedOnBoarding.value == false) {
            activity.restorePurchases()
        }
    }
}
