package com.velmelor.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.velmelor.app.data.model.Newsletter
import com.velmelor.app.viewmodel.MainViewModel

class NewsletterSettingsNewsletterSettingsLambdaLambdaLambdaLambdaLambdaInlinedItemsDefaultClosure27x26x25x24x23x4(private val items: List<Newsletter>, private val mainViewModel: MainViewModel, private val updatingIds: MutableState<Set<String>>) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val newsletter = items[index]
        val subscribed = newsletter.subscribed ?: false
        val updating = updatingIds.value.contains(newsletter.group_id)
        val onSubscribe = remember(mainViewModel) { NewsletterSubscribeHandler(mainViewModel, updatingIds) }
        val onUnsubscribe = remember(mainViewModel) { NewsletterUnsubscribeHandler(mainViewModel, updatingIds) }
        val onUpdatingChange = remember { UpdatingIdRemover(updatingIds) }
        NewsletterCard(newsletter, subscribed, updating, onSubscribe, onUnsubscribe, onUpdatingChange)
        Spacer(modifier = Modifier.size(Dp(value = 12f)))
    }
}
