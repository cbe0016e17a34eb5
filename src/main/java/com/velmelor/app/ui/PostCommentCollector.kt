/*
 * Collects a nullable Boolean flow and acts only on true; false and null are ignored. On true, it
 * re-enables the button, copies the current completion text into the success message, resets the
 * view model's post status, and clears the comment field.
 */
package com.velmelor.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue
import com.velmelor.app.viewmodel.MainViewModel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reacts to a finished comment post: re-enables the button, shows the success
 * message and resets the comment and name fields.
 */
internal class PostCommentCollector(
    private val postCommentCompleted: State<String>,
    private val mainViewModel: MainViewModel,
    private val commentValue: MutableState<TextFieldValue>,
    private val nameValue: MutableState<TextFieldValue>,
    private val accountDisplayName: State<String?>,
    private val enableButtonClick: MutableState<Boolean>,
    private val successDialogMessage: MutableState<String>
) : FlowCollector<Boolean?> {

    override suspend fun emit(value: Boolean?) {
        if (value == true) {
            enableButtonClick.value = true
            successDialogMessage.value = postCommentCompleted.value
            mainViewModel.resetPostCommentStatus()
            commentValue.value = TextFieldValue("")
            // The name field is refilled with the trimmed account display name, so "  x " becomes
            // "x"; a null name leaves it empty.
            nameValue.value =
                TextFieldValue(accountDisplayName.value?.trim() ?: "")
        }
    }
}
