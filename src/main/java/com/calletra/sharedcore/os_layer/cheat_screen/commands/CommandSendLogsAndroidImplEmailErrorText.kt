/*
 * Shows the message under the email field, chosen from two Boolean states that the caller owns and
 * sets.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

internal class CommandSendLogsAndroidImplEmailErrorText(
    private val emailEmptyError: MutableState<Boolean>,
    private val incorrectCredentials: MutableState<Boolean>
) {

    @Composable
    operator fun invoke() {
        // The empty check comes first: with both flags true only "Mandatory Field" appears, and
        // with neither true nothing is drawn. Reading .value here makes the text recompose when
        // either flag changes.
        when {
            emailEmptyError.value -> {
                Text(
                    text = "Mandatory Field",
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.error
                )
            }

            incorrectCredentials.value -> {
                Text(
                    text = "Please check credentials",
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.error
                )
            }
        }
    }
}
