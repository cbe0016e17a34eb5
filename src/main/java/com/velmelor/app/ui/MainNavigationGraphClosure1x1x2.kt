package com.velmelor.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.google.firebase.analytics.FirebaseAnalytics
import com.velmelor.app.viewmodel.MainViewModel

internal class MainNavigationGraphClosure1x1x2(
    private val bottomNavController: NavHostController,
    private val mainViewModel: MainViewModel,
    private val firebaseAnalytics: FirebaseAnalytics
) : @Composable AnimatedContentScope.(
    NavBackStackEntry
) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) = Menu(bottomNavController, mainViewModel, firebaseAnalytics)
}
