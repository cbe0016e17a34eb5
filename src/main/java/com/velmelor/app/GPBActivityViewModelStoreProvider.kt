package com.velmelor.app

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Provides a [ViewModelStore] instance for managing ViewModel lifecycle within the given activity.
 *
 * This is using a lambda function to supply the [ViewModelStore] to be used by the activity.
 *
 * @param activity The [androidx.activity.ComponentActivity] which is using this provider for ViewModel management.
 */
class GPBActivityViewModelStoreProvider(private val activity: ComponentActivity) :
    () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
