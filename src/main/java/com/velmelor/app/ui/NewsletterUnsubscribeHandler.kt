package com.velmelor.app.ui

import androidx.compose.runtime.MutableState
import com.velmelor.app.viewmodel.MainViewModel

internal class NewsletterUnsubscribeHandler(private val mainViewModel: MainViewModel, private val updatingIds: MutableState<Set<String>>) : (String) -> Unit {
    override fun invoke(groupId: String) {
        // The id is marked as updating while the unsubscribe request is pending.
        updatingIds.value = updatingIds.value + groupId
        mainViewModel.updateNewsletterSubscription(groupId, false)
    }
}
