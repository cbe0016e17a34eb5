package com.velmelor.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.velmelor.app.viewmodel.MainViewModel

internal class MainNavigationGraphClosure1x1x12(
    private val bottomNavController: NavHostController,
    private val mainViewModel: MainViewModel
) : @Composable AnimatedContentScope.(
    NavBackStackEntry
) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry
    ) =
        DisplayThemeSettings(bottomNavController, mainViewModel)
}
