/*
 * Provides an Android cheat-screen command that adds a nested navigation graph holding one screen,
 * where the user can toggle local log saving and download the current logs. getNavigation must run
 * before execute, because it stores the NavController that execute navigates with. The screen
 * reads the inherited saveLogs flag once, then forwards switch changes through
 * setSaveLogsInLogUtil and downloads through downloadFile.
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
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.calletra.sharedcore.domain_layer.cheat_screen.commands.CommandSaveLogs
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleFileSave
import com.calletra.sharedcore.os_layer.cheat_screen.AndroidCheatScreenCommand
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenTopBar

class CommandSaveLogsAndroidImpl(
    simpleDataStore: ISimpleDataSave,
    simpleFileStore: ISimpleFileSave
) : CommandSaveLogs(simpleDataStore, simpleFileStore), AndroidCheatScreenCommand {

    /**
     * Stays null until getNavigation stores one, and only this class can set it.
     */
    override var navController: NavController? = null
        private set
    /**
     * Serves as the nested graph's route, the navigation target in execute and the top bar title,
     * so changing it changes all three.
     */
    override val commandName: String = "Save Logs"

    /**
     * The constant's name is the route of the graph's only destination.
     */
    enum class SaveLogsNavigation {
        COMMAND_SAVE_LOGS
    }

    override fun execute() {
        // Navigating to the graph route opens its start destination; before getNavigation has run,
        // the safe call makes this do nothing.
        navController?.navigate(commandName)
    }

    // Creates a secondary navigation that is merged with the main navigation
    override fun getNavigation(
        builder: NavGraphBuilder,
        navController: NavController,
        onCloseListener: () -> Unit
    ) {
        this.navController = navController

        // Builds the nested graph with the parent's navigator provider, so its destinations
        // resolve the same way as the main graph's.
        val subNavigationBuilder = NavGraphBuilder(
            builder.provider,
            startDestination = SaveLogsNavigation.COMMAND_SAVE_LOGS.name,
            route = commandName
            ).apply {
                composable(SaveLogsNavigation.COMMAND_SAVE_LOGS.name) {
                    // Keyed on navController, so the back lambda is only rebuilt when the
                    // controller changes.
                    val onBackPressed: () -> Unit = remember(navController) {
                        {
                            // Passing false keeps "CheatScreenCommandSelect" on the stack and
                            // removes only the entries above it, which returns the user to the
                            // command list.
                            navController.popBackStack("CheatScreenCommandSelect", false)
                        }
                    }

                    CommandSaveLogsScreen(onBackPressed, onCloseListener = onCloseListener)
                }
            }

        // Registers the nested graph with the parent builder, so the route in execute can be
        // found.
        builder.destination(subNavigationBuilder)
    }

    @Composable
    private fun CommandSaveLogsScreen(
        onBackPressed: () -> Unit,
        onCloseListener: () -> Unit
    ) {
        // The initial value is taken from saveLogs only when this state is first created; later
        // changes to saveLogs made elsewhere do not show while it is remembered.
        var saveLogsChecked by remember { mutableStateOf(saveLogs) }
        Scaffold(
            modifier = Modifier
                .height(500.dp)
                .width(300.dp),
            topBar = {
                CheatScreenTopBar(
                    onBackListener = onBackPressed,
                    onCloseListener = onCloseListener,
                    screenName = commandName
                )
            },
            content = { innerPadding ->
                Column(
                    modifier = Modifier.fillMaxSize()
                        .padding(innerPadding),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally

                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth()
                            .padding(horizontal = 20.dp, vertical = 20.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(text = "Save logs to local file")
                        Switch(
                            checked = saveLogsChecked,
                            onCheckedChange = {
                                saveLogsChecked = it
                                setSaveLogsInLogUtil(it)
                            }
                        )
                    }
                    // Enabled only while the switch is on.
                    Button(
                        onClick = { downloadFile() },
                        enabled = saveLogsChecked,
                        content = { Text("Download Current Logs") }
                    )

                }
            }
        )
    }
}
