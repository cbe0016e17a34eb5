/*
 * Builds the cheat screen's navigation graph: the command selection page is the start destination,
 * followed by whatever routes each command adds for itself.
 */
package com.calletra.sharedcore.os_layer.cheat_screen

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

internal class CheatScreenViewAndroidImplActivityNavHost(
    private val navController: NavHostController,
    private val activity: CheatScreenViewAndroidImplActivity,
    private val commandsList: List<AndroidCheatScreenCommand>
) {
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // This route string is also the target that CommandOpenCreativePreviewAndroidImpl pops
        // back to, so the two must stay equal.
        NavHost(
            navController = navController,
            startDestination = "CheatScreenCommandSelect",
            modifier = Modifier.padding(innerPadding),
        ) {
            composable(
                route = "CheatScreenCommandSelect",
                content = { CheatScreenViewAndroidImplActivityCommandSelectScreen(activity, commandsList)(this, it) }
            )

            // Each command receives the builder and the controller here. A command's execute can
            // only navigate once its own routes have been added this way.
            commandsList.forEach { command ->
                // Let the command build its own graph and close cheat screen if done from within the command
                command.getNavigation(this, navController) {
                    activity.finish()
                }
            }
        }
    }
}
