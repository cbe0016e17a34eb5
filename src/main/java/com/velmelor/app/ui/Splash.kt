/*
 * Shows a centered logo as a splash screen, then routes the user once the view model reports the
 * piano config loaded. After a 1.5 s wait it requests a bearer token only when the observed one is
 * null or blank, and requests the piano config in either case. A second effect watches the loaded
 * flag and hands off to navigate, which picks onboarding or main and clears the back stack.
 */
package com.velmelor.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.velmelor.app.R
import com.velmelor.app.viewmodel.MainViewModel
import kotlinx.coroutines.delay

@Composable
fun Splash(
    navController: NavHostController,
    mainViewModel: MainViewModel
) {
    val hasCompletedOnBoarding by mainViewModel.hasCompletedOnBoarding.observeAsState()
    val bearerToken by mainViewModel.bearerToken.observeAsState()
    // Kept as a State object rather than delegated, so snapshotFlow below can read its value and
    // emit on each change.
    val pianoConfigLoaded = mainViewModel.pianoConfigLoaded.observeAsState()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.background)
    ) {
        AsyncImage(
            modifier = Modifier
                .align(Alignment.Center)
                .size(100.dp),
            model = R.drawable.logo,
            contentDescription = null,
        )
    }

    LaunchedEffect(Unit) {
        // A delegated state reads its current value when accessed, so the token check sees a token
        // that arrived during the wait.
        delay(1500)
        if (bearerToken.isNullOrBlank()) {
            mainViewModel.getBearerToken()
            mainViewModel.getPianoConfig()
        } else {
            mainViewModel.getPianoConfig()
        }
    }

    // The State object is a stable key, so this collector starts once. Null and false values are
    // ignored.
    LaunchedEffect(pianoConfigLoaded) {
        snapshotFlow { pianoConfigLoaded.value }
            .collect {
                if (it == true) {
                    navigate(
                        hasCompletedOnBoarding,
                        navController,
                        mainViewModel
                    )
                }
            }
    }

    // Skipped in edit-mode previews.
    if (!LocalView.current.isInEditMode) {
        val systemUiController = rememberSystemUiController()
        val surfaceColor = MaterialTheme.colors.surface
        SideEffect {
            systemUiController.setNavigationBarColor(
                color = surfaceColor,
                darkIcons = true,
                navigationBarContrastEnforced = true
            )
            systemUiController.setStatusBarColor(
                color = surfaceColor,
                darkIcons = true
            )
        }
    }
}

fun navigate(
    hasCompletedOnBoarding: Boolean?,
    navController: NavHostController,
    mainViewModel: MainViewModel
) {
    // A null onboarding flag counts as not completed. Only the main route calls refreshHomeFeed.
    val route = if (hasCompletedOnBoarding == true) {
        mainViewModel.refreshHomeFeed()
        MainNavScreen.Main.route
    } else {
        MainNavScreen.OnBoarding.route
    }

    navController.navigate(route) {
        // Popping from the graph root inclusively empties the back stack, so Back cannot return to
        // the splash.
        popUpTo(0) {
            inclusive = true
        }
        launchSingleTop = true
    }
}
