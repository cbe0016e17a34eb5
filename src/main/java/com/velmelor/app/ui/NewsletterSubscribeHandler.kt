/*
 * Marks a group id as updating in the shared Compose state, then asks the view model to subscribe
 * that group; adding an id already present changes nothing.
 */
package com.velmelor.app.ui

import androidx.compose.runtime.MutableState
import com.velmelor.app.viewmodel.MainViewModel

internal class NewsletterSubscribeHandler(private val mainViewModel: MainViewModel, private val updatingIds: MutableState<Set<String>>) : (String) -> Unit {
    override fun invoke(groupId: String) {
        updatingIds.value = updatingIds.value + groupId
        mainViewModel.updateNewsletterSubscription(groupId, true)
    }
}
