/*
 * Returns the activity's default ViewModelProvider.Factory, read afresh on each invoke rather than
 * stored.
 */
package com.velmelor.app

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class MainActivityBillingViewModelFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
