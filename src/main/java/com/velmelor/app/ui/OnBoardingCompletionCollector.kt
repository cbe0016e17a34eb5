package com.velmelor.app.ui

import androidx.navigation.NavHostController
import com.velmelor.app.viewmodel.MainViewModel
import kotlinx.coroutines.flow.FlowCollector

// Once onboarding is completed, refreshes the feed and replaces the back stack with the main screen.
internal class OnBoardingCompletionCollector(
    private val mainViewModel: MainViewModel,
    private val navController: NavHostController,
) : FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        if (value == true) {
            mainViewModel.refreshHomeFeed()
            navController.navigate(MainNavScreen.Main.route) {
                popUpTo(0) {
                    inclusive = true
                }
                launchSingleTop = true
            }
        }
    }
}
