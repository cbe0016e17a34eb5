/*
 * Stores each emitted settings path in the view model and then navigates to the web tab; null or
 * blank values are ignored, with no navigation.
 */
package com.velmelor.app.ui

import androidx.navigation.NavHostController
import com.velmelor.app.viewmodel.MainViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class SettingsPathCollector(
    private val mainViewModel: MainViewModel,
    private val navController: NavHostController,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        if (!value.isNullOrBlank()) {
            mainViewModel.setSettingsPath(value)
            navController.navigate(BottomNavScreen.Web.route)
        }
    }
}
