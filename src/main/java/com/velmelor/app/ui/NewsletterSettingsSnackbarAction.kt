package com.velmelor.app.ui

import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Shows the snackbar and clears the showing flag once it is gone, even on cancellation.
internal class NewsletterSettingsSnackbarAction(
    private val snackbarHostState: SnackbarHostState,
    private val message: String,
    private val snackbarShowingState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            snackbarHostState.showSnackbar(message)
        } finally {
            snackbarShowingState.value = false
        }
    }
}
