package com.velmelor.app

import androidx.activity.ComponentActivity

/**
 * Provides an instance of [androidx.lifecycle.ViewModelProvider.Factory] to create instances of ViewModels.
 *
 * This class implements the [Function0] interface to provide a lambda function that returns a
 * default ViewModel factory for the associated activity.
 *
 * @property activity The [androidx.activity.ComponentActivity] which is the owner of the ViewModel provider.
 */
class GPBActivityViewModelFactoryProvider(private val activity: ComponentActivity) :
    () -> androidx.lifecycle.ViewModelProvider.Factory {
    override fun invoke(): androidx.lifecycle.ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
