package com.velmelor.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.velmelor.app.viewmodel.MainViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reacts to a finished reply post: resets the reply input, shows the success
 * message and reloads the comments with the current sort order.
 */
internal class PostReplyCollector(
    private val postReplyCompleted: State<String>,
    private val mainViewModel: MainViewModel,
    private val slug: String,
    private val replyResetSignal: MutableState<Int>,
    private val successDialogMessage: MutableState<String>,
    private val selectedSort: MutableState<String?>
) : FlowCollector<Boolean?> {

    override suspend fun emit(value: Boolean?) {
        if (value == true) {
            // Bumping the signal tells the reply inputs to clear themselves
            replyResetSignal.value = replyResetSignal.value + 1
            successDialogMessage.value = postReplyCompleted.value
            mainViewModel.resetPostReplyStatus()
            mainViewModel.getComments(slug, selectedSort.value)
        }
    }
}
