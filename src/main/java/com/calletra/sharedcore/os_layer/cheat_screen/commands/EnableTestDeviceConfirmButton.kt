/*
 * Confirm button for the test-device dialog; it forwards clicks to onConfirmation. Its enabled
 * flag comes from a MutableState owned by the caller, so changing that state enables or disables
 * the button on recomposition.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.calletra.sharedcore.R

internal class EnableTestDeviceConfirmButton(
    private val onConfirmation: () -> Unit,
    private val isConfirmButtonEnabled: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = remember(onConfirmation) { { onConfirmation() } },
            enabled = isConfirmButtonEnabled.value
        ) {
            Text(text = stringResource(R.string.enable_test_device_alert_confirm_button))
        }
    }
}
