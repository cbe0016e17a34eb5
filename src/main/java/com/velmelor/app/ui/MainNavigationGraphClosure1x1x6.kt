package com.velmelor.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.google.firebase.analytics.FirebaseAnalytics
import com.velmelor.app.viewmodel.MainViewModel

internal class MainNavigationGraphClosure1x1x6(
    private val mainViewModel: MainViewModel,
    private val bottomNavController: NavHostController,
    private val firebaseAnalytics: FirebaseAnalytics
) : @Composable AnimatedContentScope.(
    NavBackStackEntry
) -> Unit {
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry
    ) {
        val slug = navBackStackEntry.arguments?.getString("slug")
        val scrollToComments = navBackStackEntry.arguments?.getBoolean("scrollToComments") ?: false
        LaunchedEffect(key1 = slug) {
            if (slug != null) mainViewModel.getArticle(slug)
        }

        ArticleDetails(
            bottomNavController,
            mainViewModel,
            firebaseAnalytics,
            scrollToComments
        )
    }
}
