/*
 * When the Compose effect that returns this object leaves composition, dispose() resets the view
 * model's settings path to null.
 */
package com.velmelor.app.ui

import androidx.compose.runtime.DisposableEffectResult
import com.velmelor.app.viewmodel.MainViewModel

internal class UserSettingsDisposeEffect(
    private val mainViewModel: MainViewModel
) : DisposableEffectResult {
    override fun dispose() {
        mainViewModel.setSettingsPath(null)
    }
}
