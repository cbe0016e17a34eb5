/*
 * Returned from a DisposableEffect, it resets MainViewModel's back handler to null when that
 * effect is disposed.
 */
package com.velmelor.app.ui

import androidx.compose.runtime.DisposableEffectResult
import com.velmelor.app.viewmodel.MainViewModel

class UserSettingsNotificationsBackHandlerCleanup(
    private val mainViewModel: MainViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        mainViewModel.setBackHandler(null)
    }
}
