/*
 * Returns a lambda, which MainActivityScreen passes as Surface content, rather than being a
 * composable itself. On each recomposition it reads loading and exitDialog and stacks, in drawing
 * order, the navigation, an optional dim overlay with a spinner, and an optional exit dialog.
 */
package com.velmelor.app

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.velmelor.app.MainActivityScreen.Companion.exitDialogShown
import com.velmelor.app.MainActivityScreen.Companion.setExitDialogShown
import com.velmelor.app.ui.MainNavigation
import com.velmelor.app.ui.theme.LocalCustomColorsScheme

/**
 * The activity's screen: the app's navigation, the loading overlay, and the exit dialog that a back
 * press with nothing left to go back to opens (its open state is [exitDialog]).
 */
internal fun MainActivityScreenContent(
    loading: State<Boolean?>,
    activity: MainActivity,
    exitDialog: MutableState<Boolean>
): @Composable () -> Unit = {
    BackHandler { setExitDialogShown(exitDialog, true) }
    MainNavigation(activity.mainViewModel, activity.billingViewModel, activity.firebaseAnalytics, activity.mainViewModel.intentUri)
    if (loading.value == true) {
        // Only an exact true shows the overlay; false or null hides it. Placed after
        // MainNavigation, the 30 percent black layer is drawn over it across the whole screen.
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.3f)), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = LocalCustomColorsScheme.current.orangeColor)
        }
    }
    if (exitDialogShown(exitDialog)) {
        // Cancel, an outside tap and a back press while the dialog is open all just clear the
        // flag. Only the confirm button finishes the activity.
        AlertDialog(
            onDismissRequest = { setExitDialogShown(exitDialog, false) },
            text = { Text(stringResource(R.string.exit_app)) },
            confirmButton = { TextButton(onClick = { activity.finish() }, content = ComposableSingletons.MainActivityKt.exitButtonText) },
            dismissButton = { TextButton(onClick = { setExitDialogShown(exitDialog, false) }, content = ComposableSingletons.MainActivityKt.cancelButtonText) }
        )
    }
}
