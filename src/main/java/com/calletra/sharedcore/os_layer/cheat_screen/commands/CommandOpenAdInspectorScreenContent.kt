/*
 * Shows a screen with one button that opens the Mobile Ads ad inspector; on success it calls
 * onCloseListener, and on an error it sets the shared openAlertDialog state to true. That state is
 * read on the next recomposition to show impl's enable-test-device dialog. Confirming the dialog
 * registers impl.deviceID as a test device and shows a toast, while dismissing only closes it.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.google.android.gms.ads.MobileAds
import com.calletra.sharedcore.R
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil

private const val TAG = "COMMAND_AD_INSPECTOR"

internal class CommandOpenAdInspectorScreenContent(
    private val openAlertDialog: MutableState<Boolean>,
    private val impl: CommandOpenAdInspectorAndroidImpl,
    private val onCloseListener: () -> Unit
) {
    @Composable
    operator fun invoke(
        innerPadding: PaddingValues,
    ) {
        if (openAlertDialog.value) {
            // This runs on every recomposition while the dialog is open, so impl.deviceID holds
            // the latest value when confirm is pressed.
            impl.deviceID = impl.tryToGetDeviceID()
            impl.EnableTestDeviceDialog(
                onDismissRequest = remember { { openAlertDialog.value = false } },
                onConfirmation = remember(impl) {
                    {
                        // The flag is cleared before registering, so the dialog leaves on the next
                        // recomposition.
                        openAlertDialog.value = false
                        impl.registerDeviceAsATestDevice(impl.deviceID)
                        Toast.makeText(
                            impl.context,
                            impl.context.getString(R.string.test_device_added_toast),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                },
            )
        }
        Column(
            Modifier
                .fillMaxSize()
                .padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Button(
                remember(impl, onCloseListener) {
                    {
                        // On an error the screen stays open and offers to register the device
                        MobileAds.openAdInspector(impl.context) { e ->
                            R89LogUtil.e(TAG, e?.message ?: "")
                            // Error and success are mutually exclusive here: an error keeps the
                            // screen open, and only success closes it.
                            if (e != null) {
                                openAlertDialog.value = true
                            } else {
                                onCloseListener()
                            }
                        }
                    }
                },
            ) {
                Text("Ad Inspector")
            }
        }
    }
}
