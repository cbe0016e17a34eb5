/*
 * Builds the app's top-level animated navigation graph, starting at the splash route and
 * registering main, onboarding and billing screens. Every screen gets the same nav controller to
 * move between routes, while view models and analytics come from the caller.
 */
package com.velmelor.app.ui

import android.net.Uri
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.runtime.Composable
import com.google.accompanist.navigation.animation.AnimatedNavHost
import com.google.accompanist.navigation.animation.composable
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import com.google.firebase.analytics.FirebaseAnalytics
import com.velmelor.app.viewmodel.BillingViewModel
import com.velmelor.app.viewmodel.MainViewModel

/**
 * Opt-in is required because the accompanist animated navigation API is marked experimental.
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
fun MainNavigation(
    mainViewModel: MainViewModel,
    billingViewModel: BillingViewModel,
    firebaseAnalytics: FirebaseAnalytics,
    uri: Uri?,
) {
    // Remembered, so the back stack survives recomposition.
    val navController = rememberAnimatedNavController()
    AnimatedNavHost(navController = navController, startDestination = MainNavScreen.Splash.route) {
        composable(route = MainNavScreen.Splash.route) {
            Splash(navController = navController, mainViewModel = mainViewModel)
        }
        // Only this destination receives the uri, which may be null.
        composable(route = MainNavScreen.Main.route) {
            Main(
                mainViewModel = mainViewModel,
                navController = navController,
                firebaseAnalytics = firebaseAnalytics,
                data = uri
            )
        }
        composable(route = MainNavScreen.OnBoarding.route) {
            OnBoarding(navController = navController, mainViewModel = mainViewModel)
        }
        // Billing is the one screen given the billing view model instead of the main one.
        composable(route = MainNavScreen.Billing.route) {
            Billing(navController = navController, billingViewModel = billingViewModel)
        }
    }
}
