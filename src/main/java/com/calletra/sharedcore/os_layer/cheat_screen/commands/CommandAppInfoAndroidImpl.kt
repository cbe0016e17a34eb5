/*
 * Adds a cheat-screen command that lets the user turn an app information overlay on or off.
 * getNavigation registers a nested navigation graph under commandName and stores the
 * NavController. execute later uses that controller to open the graph, so getNavigation must run
 * first. The graph's only destination is a fixed-size screen with a switch. The switch starts from
 * isAppInfoOverlayEnabled and writes each toggle back through setAppInfoOverlayEnabled.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation

import com.calletra.sharedcore.domain_layer.cheat_screen.R89LayoutInspector
import com.calletra.sharedcore.domain_layer.cheat_screen.commands.CommandAppInfo
import com.calletra.sharedcore.os_layer.cheat_screen.AndroidCheatScreenCommand
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenTopBar

class CommandAppInfoAndroidImpl(
    r89LayoutInspector: R89LayoutInspector,
): CommandAppInfo(r89LayoutInspector), AndroidCheatScreenCommand {

    /**
     * Stays null until getNavigation runs. Until then, execute's safe call makes it do nothing.
     */
    override var navController: NavController? = null
        private set

    /**
     * This string is both the displayed title and the route of the nested graph, so changing it
     * also changes where execute navigates.
     */
    override val commandName: String
        get() = "App Info Overlay"

    override fun execute() {
        navController?.navigate(route = commandName)
    }

    override fun getNavigation(
        builder: NavGraphBuilder,
        navController: NavController,
        onCloseListener: () -> Unit
    ) {
        // The qualified this is needed because the parameter of the same name shadows the
        // property. Without it, the assignment would not reach the field that execute reads.
        this@CommandAppInfoAndroidImpl.navController = navController

        builder.navigation(
            route = commandName,
            startDestination = AppInfoNavigation.COMMAND_APP_INFO.name
        ) {
            composable(route = AppInfoNavigation.COMMAND_APP_INFO.name) {
                // Keying remember on navController keeps one lambda instance across
                // recompositions. A new lambda is built only if a different controller is passed.
                val onNavigateBack: (() -> Unit) = remember(navController) {
                    { navController.popBackStack() }
                }

                CommandAppInfoScreen(
                    onNavigateBack = onNavigateBack,
                    onCloseListener = onCloseListener
                )
            }
        }
    }

    @Composable
    private fun CommandAppInfoScreen(
        onNavigateBack: () -> Unit,
        onCloseListener: () -> Unit
    ) {

        // The flag is read only when the screen first enters composition. A change made elsewhere
        // while the screen is shown will not appear until the screen is recreated.
        val isAppInfoOverlayEnabledState: MutableState<Boolean> = remember { mutableStateOf(this.isAppInfoOverlayEnabled()) }

        Scaffold(
            modifier = Modifier
                .height(500.dp)
                .width(300.dp),
            topBar = { CheatScreenTopBar(commandName, onNavigateBack, onCloseListener) },
        ) { innerPadding ->

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                val isAppInfoOverlayEnabledStateValue by isAppInfoOverlayEnabledState

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 20.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("Activate App information overlay")
                    // The local state is updated first so the switch redraws immediately. Then the
                    // new value is handed to the base class, which owns the actual setting.
                    Switch(
                        checked = isAppInfoOverlayEnabledStateValue,
                        onCheckedChange = {
                            isAppInfoOverlayEnabledState.value = it
                            this@CommandAppInfoAndroidImpl.setAppInfoOverlayEnabled(it)
                        },
                    )
                }
            }
        }
    }

    /**
     * Each entry's name is used as a route string, so renaming an entry changes the route.
     */
    enum class AppInfoNavigation {
        COMMAND_APP_INFO
    }
}
