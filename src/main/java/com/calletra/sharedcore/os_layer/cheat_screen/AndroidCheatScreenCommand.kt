/*
 * Gives a shared cheat-screen command an Android navigation role: each command adds its own
 * destination to a nav graph and gets a close callback.
 */
package com.calletra.sharedcore.os_layer.cheat_screen

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder

import com.calletra.sharedcore.domain_layer.cheat_screen.commands.CheatScreenCommand

interface AndroidCheatScreenCommand : CheatScreenCommand {
    val navController: NavController?

    fun getNavigation(builder: NavGraphBuilder, navController: NavController, onCloseListener: () -> Unit)
}
