package com.velmelor.app.ui

import androidx.compose.runtime.DisposableEffectResult
import com.velmelor.app.viewmodel.MainViewModel

class NewsletterSettingsNewsletterSettingsLambdaLambdaInlinedOnDisposeClosure30x29x1(private val mainViewModel: MainViewModel) : DisposableEffectResult {
    override fun dispose() {
        mainViewModel.setBackHandler(null)
    }
}
