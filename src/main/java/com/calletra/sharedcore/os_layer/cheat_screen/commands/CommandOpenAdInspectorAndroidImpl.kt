/*
 * Adds an Ad Inspector command to the cheat screen. getNavigation registers a nested navigation
 * graph under the command name and stores the NavController, and execute later navigates to that
 * route, so execute does nothing until getNavigation has run. The screen is a fixed-size scaffold
 * with the shared cheat screen top bar, and its content receives the dialog visibility state and
 * this command. tryToGetDeviceID scans logcat for the Mobile Ads test device hint and hands the id
 * to the data store, while registerDeviceAsATestDevice passes an id to the Mobile Ads request
 * configuration.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.calletra.sharedcore.R
import com.calletra.sharedcore.domain_layer.cheat_screen.commands.CommandOpenAdInspector
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave
import com.calletra.sharedcore.os_layer.cheat_screen.AndroidCheatScreenCommand
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenTopBar
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class CommandOpenAdInspectorAndroidImpl(
    val context: Context,
    simpleDataSave: ISimpleDataSave
) : CommandOpenAdInspector(simpleDataSave), AndroidCheatScreenCommand {
    /**
     * Set only by getNavigation; while it is null, execute does nothing.
     */
    override var navController: NavController? = null
        private set
    /**
     * Empty means the id is unknown, which keeps the dialog's confirm button disabled;
     * tryToGetDeviceID uses a local variable of the same name and returns its result rather than
     * writing here.
     */
    var deviceID: String = ""

    /**
     * The single destination inside the nested graph; its name is used as both the start
     * destination and the route.
     */
    enum class CommandOpenAdInspectorNavigation {
        COMMAND_OPEN_AD_INSPECTOR
    }

    /**
     * The navigation for this class
     *
     * @param builder
     * @param navController
     * @param onCloseListener
     */
    override fun getNavigation(
        builder: NavGraphBuilder,
        navController: NavController,
        onCloseListener: () -> Unit
    ) {
        // Stored so that execute can navigate into this graph later.
        this.navController = navController
        // Route that back navigation pops to; popBackStack pops nothing and returns false if no
        // destination with this route is on the back stack.
        val commandPalletSelect = "CheatScreenCommandSelect"
        // The nested graph's route is commandName, which is the same route execute navigates to.
        builder.navigation(
            route = commandName,
            startDestination = CommandOpenAdInspectorNavigation.COMMAND_OPEN_AD_INSPECTOR.name
        ) {
            composable(
                route = CommandOpenAdInspectorNavigation.COMMAND_OPEN_AD_INSPECTOR.name
            ) {
                CommandOpenAdInspectorScreen(
                    onBackPressed = remember(navController) {
                        {
                            // Passing false as inclusive pops every destination above the
                            // selection screen but keeps that screen on the stack.
                            navController.popBackStack(commandPalletSelect, false)
                        }
                    },
                    onCloseListener = onCloseListener
                )
            }
        }
    }

    /**
     * The screen of this command, with a top bar to go back to the command list or close the cheat screen
     *
     * @param onBackPressed
     * @param onCloseListener
     */
    @Composable
    private fun CommandOpenAdInspectorScreen(
        onBackPressed: () -> Unit,
        onCloseListener: () -> Unit
    ) {
        // Dialog visibility is held here so it survives recomposition and is passed down to the
        // content.
        val enableTestDeviceDialog =
            remember {
                mutableStateOf(false)
            }
        // The screen has a fixed size of 300 by 500 dp.
        Scaffold(
            modifier = Modifier
                .height(500.dp)
                .width(300.dp),
            topBar = {
                CheatScreenTopBar(commandName, onBackPressed, onCloseListener)
            },
            content = { padding ->
                CommandOpenAdInspectorScreenContent(enableTestDeviceDialog, this, onCloseListener)(padding)
            }
        )
    }

    override val commandName: String
        get() = "Open Ad Inspector"

    /**
     * Navigates to the nested graph's route.
     */
    override fun execute() {
        val navController: NavController? = navController
        if (navController != null) {
            navController.navigate(commandName)
        }
    }

    /**
     * Replaces the ad request configuration with one that lists only this id as a test device.
     */
    override fun registerDeviceAsATestDevice(id: String) {
        val configuration = RequestConfiguration.Builder()
            .setTestDeviceIds(listOf(id))
            .build()
        MobileAds.setRequestConfiguration(configuration)
    }


    /**
     * Returns an empty string when no hint line is found or reading fails, and that value is still
     * passed to setSimpleDataStoreDeviceId.
     */
    override fun tryToGetDeviceID(): String {
        // The Ads SDK logs the test device id hint; take the id from the last such line in logcat
        var deviceID = ""
        try {
            // logcat -d dumps the current buffer and exits, so the stream ends and the loop
            // terminates.
            val process = Runtime.getRuntime().exec("logcat -d")
            val bufferedReader = BufferedReader(
                InputStreamReader(process.inputStream)
            )

            try {
                while (true) {
                    val tag = bufferedReader.readLine() ?: break
                    // Each matching line overwrites the previous value, so the last hint in the
                    // log wins.
                    if (tag.contains("RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList(\"")
                    ) {
                        // Example: for a line ending setTestDeviceIds(Arrays.asList("ABC")); the
                        // start index falls just after the opening quote and the end index at the
                        // closing quote, giving ABC.
                        deviceID = tag.substring(
                            tag.indexOf("(\"") + 2,
                            tag.indexOf("\"))"),
                        )
                    }
                }
            } finally {
                // Runs even when reading throws, so the reader is closed and the process destroyed
                // either way.
                bufferedReader.close()
                process.destroy()
            }
        } catch (e: IOException) {
            // Only IOException is caught; the id stays empty in that case.
            R89LogUtil.e("COMMAND_AD_INSPECTOR", e)
        }
        setSimpleDataStoreDeviceId(deviceID)
        return deviceID
    }

    /**
     * Dialog to register this device as a test device.
     * Confirming is only enabled once the device id is known.
     *
     * @param onDismissRequest
     * @param onConfirmation
     */

    @Composable
    fun EnableTestDeviceDialog(
        onDismissRequest: () -> Unit,
        onConfirmation: () -> Unit
    ) {
        // Starts disabled each time the dialog enters composition and is switched on during
        // composition once deviceID is non-empty.
        val enableButtonState = remember { mutableStateOf(false) }
        AlertDialog(
            onDismissRequest = remember(onDismissRequest) {
                { onDismissRequest() }
            },
            confirmButton = {
                TextButton(
                    onClick = { onConfirmation() },
                    enabled = enableButtonState.value
                ) {
                    Text(text = "Confirm")
                }
            },
            dismissButton = {
                TextButton(onClick = { onDismissRequest() }) {
                    Text(text = "Dismiss")
                }
            },
            title = {
                Text(text = "Register test device")
            },
            text = {
                Column {
                    Text(text = stringResource(R.string.register_test_device_dialog_text))
                    // Reads the field, not the value returned by tryToGetDeviceID.
                    if (deviceID.isNotEmpty()) {
                        Text(
                            text = stringResource(R.string.you_device_test_id, deviceID),
                            color = Color.Blue
                        )
                        // Nothing resets this to false, so it stays true for the dialog's lifetime
                        // even if deviceID later becomes empty.
                        enableButtonState.value = true
                    } else {
                        // Shown while the id is still unknown.
                        Text(text = stringResource(R.string.load_one_ad), color = Color.Red)
                    }
                }
            }
        )
    }
}
