/*
 * Builds the activity's root Surface. It observes the loading LiveData, remembers the exit-dialog
 * flag, and passes both with the activity to MainActivityScreenContent, whose lambda becomes the
 * Surface content. That code reads and writes the flag through the companion helpers.
 */
package com.velmelor.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import com.velmelor.app.ui.theme.LocalCustomColorsScheme

class MainActivityScreen(
    private val activity: MainActivity
) {

    @Composable
    fun invoke() {
        val loading = activity.mainViewModel.loading.observeAsState()
        // remember keeps the flag across recompositions; it starts false.
        val exitDialog = remember { mutableStateOf(false) }
        // The status-bar colour is drawn over the full size before statusBarsPadding applies. It
        // therefore fills the area behind the status bar while the content starts below it.
        Surface(
            modifier = Modifier
                .background(LocalCustomColorsScheme.current.statusBarColor)
                .fillMaxSize()
                .statusBarsPadding(),
            color = MaterialTheme.colors.surface,
            content = MainActivityScreenContent(loading, activity, exitDialog)
        )
    }

    companion object {
        internal fun exitDialogShown(ref: MutableState<Boolean>): Boolean = ref.value
        internal fun setExitDialogShown(ref: MutableState<Boolean>, value: Boolean) {
            ref.value = value
        }
    }
}
