/*
 * Implements the "Send Logs" cheat-screen command for Android with Compose screens hosted in a
 * nested navigation graph. getNavigation registers the graph and keeps the NavController, which
 * execute later uses to open it, so getNavigation must run first. The authorisation screen opens
 * the graph: it first tries the stored email and password, then lets the user type credentials and
 * retry. When the success callback runs, it navigates to the settings screen, whose switch reads
 * and writes the inherited sendAllLogsToServer flag. Both screens read the inherited email,
 * password and sendAllLogsToServer members.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation

import com.calletra.sharedcore.domain_layer.cheat_screen.commands.CommandSendLogs
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.usecase.AuthoriseEmployeeUseCase
import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave
import com.calletra.sharedcore.os_layer.cheat_screen.AndroidCheatScreenCommand
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenTopBar

class CommandSendLogsAndroidImpl(
    authoriseEmployeeUseCase: AuthoriseEmployeeUseCase,
    simpleDataStore: ISimpleDataSave,
) : CommandSendLogs(authoriseEmployeeUseCase, simpleDataStore), AndroidCheatScreenCommand {

  /**
   * Constant names are the route strings of the two destinations, so the graph and the navigate
   * calls always match.
   */
  enum class SendLogsNavigation {
    COMMAND_SEND_LOGS_AUTHORISATION,
    COMMAND_SEND_LOGS,
  }

  override val commandName: String
    get() = "Send Logs"

  /**
   * Set only by getNavigation; it stays null until then.
   */
  override var navController: NavController? = null
    private set

  override fun getNavigation(
      builder: NavGraphBuilder,
      navController: NavController,
      onCloseListener: () -> Unit
  ) {
    this.navController = navController

    // The nested graph's route is commandName, so navigating to "Send Logs" lands on its start
    // destination, the authorisation screen.
    builder.navigation(
        startDestination = SendLogsNavigation.COMMAND_SEND_LOGS_AUTHORISATION.name, route = commandName){
          composable(SendLogsNavigation.COMMAND_SEND_LOGS_AUTHORISATION.name){
            // Back pops everything above the "CheatScreenCommandSelect" destination but keeps that
            // destination (inclusive = false).
            CommandSendLogsAuthorisationScreen(
                controller = navController,
                onBackPressed = {
                  navController.popBackStack("CheatScreenCommandSelect", false)
                },
                onCloseListener = onCloseListener)
          }
          composable(SendLogsNavigation.COMMAND_SEND_LOGS.name){
            CommandSendLogsFirebaseSettingsScreen(
            onBackPressed = {
                navController.popBackStack("CheatScreenCommandSelect", false)
            },
                onCloseListener = onCloseListener)
          }
    }
  }

  /**
   * The safe call makes this do nothing if getNavigation has not yet stored a controller.
   */
  override fun execute() {
    navController?.navigate(commandName)
  }

  @Composable
  private fun CommandSendLogsAuthorisationScreen(
      controller: NavController,
      onBackPressed: () -> Unit,
      onCloseListener: () -> Unit
  ) {
    // remember keeps checked true across recompositions, so the automatic login below runs at most
    // once each time this screen enters composition.
    var checked by remember { mutableStateOf(false) }
    var isLoading by remember { mutableStateOf(false) }

    // These locals shadow the inherited email and password and start from them, with null becoming
    // an empty string.
    var email by remember { mutableStateOf(this.email ?: "") }
    var password by remember { mutableStateOf(this.password ?: "") }
    // The error flags are kept as State objects so they can be passed by reference to the helpers
    // that render the supporting text.
    val emailEmptyErrorState = remember { mutableStateOf(false) }
    var emailEmptyError by emailEmptyErrorState
    val passwordEmptyErrorState = remember { mutableStateOf(false) }
    var passwordEmptyError by passwordEmptyErrorState
    val incorrectCredentialsState = remember { mutableStateOf(false) }
    var incorrectCredentials by incorrectCredentialsState

    // On first composition, try to log in with the stored credentials
    if (!checked) {
      // The automatic attempt only starts when both stored values are non-blank; otherwise the
      // form simply shows, and checked is still set so this is not retried on recomposition.
      if (!this.email.isNullOrBlank() && !this.password.isNullOrBlank()) {
        isLoading = true
        // The first callback stops the spinner and flags the credentials as incorrect; the second
        // stops it and moves on to the settings destination.
        checkUserInput(
            email,
            password,
            {
              isLoading = false
              incorrectCredentials = true
            },
            {
              isLoading = false
              controller.navigate(SendLogsNavigation.COMMAND_SEND_LOGS.name)
            })
      }
      // Setting this here, not inside a callback, stops the check from repeating while the login
      // request is still pending.
      checked = true
    }

    Scaffold(
        modifier = Modifier.height(500.dp).width(300.dp),
        topBar = {
          CheatScreenTopBar(commandName, onBackPressed, onCloseListener)
        }) { innerPadding ->
          Column(
              modifier = Modifier.fillMaxSize().padding(innerPadding),
              verticalArrangement = Arrangement.Center,
              horizontalAlignment = Alignment.CenterHorizontally) {
                OutlinedTextField(
                    value = email,
                    onValueChange = {
                      email = it
                    },
                    label = { Text("Email") },
                    supportingText = {
                        CommandSendLogsAndroidImplEmailErrorText(
                            emailEmptyErrorState, incorrectCredentialsState)() },
                )
                OutlinedTextField(
                    value = password,
                    onValueChange = {
                      password = it
                    },
                    label = { Text("Password") },
                    supportingText = {
                        CommandSendLogsAndroidImplPasswordErrorText(
                            passwordEmptyErrorState, incorrectCredentialsState)() },
                    modifier = Modifier.padding(0.dp, 20.dp, 0.dp, 20.dp))

                Button(
                    onClick = {
                      if (email.isEmpty() || password.isEmpty()) {
                        emailEmptyError = email.isEmpty()
                        passwordEmptyError = password.isEmpty()
                      } else {
                        isLoading = true
                        checkUserInput(
                            email,
                            password,
                            {
                              isLoading = false
                              incorrectCredentials = true
                            },
                            {
                              isLoading = false
                              controller.navigate(SendLogsNavigation.COMMAND_SEND_LOGS.name)
                            })
                      }
                    },
                ) {
                  Text("Login")
                }
              }
        }

    // While a login is pending, a dimmed full-size box with a centred spinner is drawn after the
    // form.
    if (isLoading) {
      // Remembered so that the same handler instance is reused across recompositions while the
      // overlay stays visible.
      val absorbPointerInput = remember {
        CommandSendLogsAndroidImplAbsorbPointerInput()
      }
      Box(
          modifier =
              Modifier.fillMaxSize()
                  .background(Color.Black.copy(alpha = 0.5f))
                  .pointerInput(Unit) { absorbPointerInput(this) },
          contentAlignment = Alignment.TopStart) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center))
          }
    }
  }

  @Composable
  private fun CommandSendLogsFirebaseSettingsScreen(onBackPressed: () -> Unit, onCloseListener: () -> Unit) {
    // Seeded once from the inherited flag. The local state drives recomposition of the Switch,
    // while the inherited property carries the value outside this composable.
    var sendLogsChecked by remember { mutableStateOf(sendAllLogsToServer) }

    Scaffold(
        modifier = Modifier.height(500.dp).width(300.dp),
        topBar = {
          CheatScreenTopBar(commandName, onBackPressed, onCloseListener)
        }) { innerPadding ->
          Column(
              modifier = Modifier.fillMaxSize().padding(innerPadding),
              verticalArrangement = Arrangement.Top,
              horizontalAlignment = Alignment.CenterHorizontally) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 20.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically) {
                      Text("Send all logs to server")
                      // Each toggle writes both places, so the Switch and sendAllLogsToServer stay
                      // equal.
                      Switch(
                          checked = sendLogsChecked,
                          onCheckedChange = { isChecked ->
                            sendLogsChecked = isChecked
                            sendAllLogsToServer = isChecked
                          },
                      )
                    }
                // No local email exists in this screen, so this shows the inherited property, not
                // what was typed on the authorisation screen.
                Text("Email: " + email)
              }
        }
  }


}
