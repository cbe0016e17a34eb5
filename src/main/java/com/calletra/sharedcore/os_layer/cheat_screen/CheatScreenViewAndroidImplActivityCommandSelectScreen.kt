/*
 * Content of the cheat screen's start route: it hands the command list and a back action to the
 * activity's CheatScreenCommands composable.
 */
package com.calletra.sharedcore.os_layer.cheat_screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry

internal class CheatScreenViewAndroidImplActivityCommandSelectScreen(
    private val activity: CheatScreenViewAndroidImplActivity,
    private val commandsList: List<AndroidCheatScreenCommand>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry,
    ) {
        // Remembered per activity, so recomposition reuses the lambda. Going back from the command
        // list finishes the activity, which closes the cheat screen.
        val onCheatScreenBackButtonActionLambda =
            remember(activity) {
                {
                    activity.finish()
                }
            }
        activity.CheatScreenCommands(commandsList, onCheatScreenBackButtonActionLambda)
    }
}
