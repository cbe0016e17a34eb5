/*
 * Collects Boolean values from a flow and pops the navigation back stack when a true value arrives
 * while the captured URL contains buy.piano.io.
 */
package com.velmelor.app.ui

import androidx.navigation.NavHostController
import kotlinx.coroutines.flow.FlowCollector

internal class UserSettingsFlowCollector(
    private val currentUrl: String?,
    private val navController: NavHostController
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // currentUrl is fixed when the collector is built, so a later page change is not seen
        // here; a null URL never pops.
        if (value && currentUrl?.contains("buy.piano.io") == true) {
            navController.popBackStack()
        }
    }
}
