/*
 * Returns the activity's own ViewModelStore on every invoke; nothing is cached here.
 */
package com.velmelor.app

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class MainActivityMainViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
