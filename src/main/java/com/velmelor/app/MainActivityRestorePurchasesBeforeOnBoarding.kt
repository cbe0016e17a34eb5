/*
 * Coroutine body for lifecycleScope.launch. It suspends until hasCompletedOnBoarding has a value
 * and calls restorePurchases only when that first value is false.
 */
package com.velmelor.app

import androidx.lifecycle.asFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

class MainActivityRestorePurchasesBeforeOnBoarding(
    private val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (activity.mainViewModel.hasCompletedOnBoarding.asFlow().first() == false) {
            activity.restorePurchases()
        }
    }
}
