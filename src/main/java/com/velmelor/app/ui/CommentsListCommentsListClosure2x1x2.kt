package com.velmelor.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.velmelor.app.data.model.UserLocation
import com.velmelor.app.viewmodel.MainViewModel

// Inline reply composer content for the comment with the given id.
internal class CommentsListCommentsListClosure2x1x2(
    private val replyComment: MutableState<String>,
    private val replyName: MutableState<String>,
    private val locationSearchResults: State<List<UserLocation>>,
    private val isLocationSaving: State<Boolean>,
    private val mainViewModel: MainViewModel,
    private val activeReplyPath: MutableState<String?>,
    private val replySelectedLocation: MutableState<UserLocation?>
) : @Composable (Int) -> Unit {
    @Composable
    override fun invoke(commentId: Int) {
        val results = locationSearchResults.value
        val isSaving = isLocationSaving.value
        InlineReplyComposer(
            replyComment.value,
            { replyComment.value = it },
            replyName.value,
            { replyName.value = it },
            replySelectedLocation.value,
            { replySelectedLocation.value = it },
            results,
            isSaving,
            { mainViewModel.searchLocations(it) },
            {
                mainViewModel.updateUserLocation(it)
                replySelectedLocation.value = it
            },
            { activeReplyPath.value = null },
            { name: String, content: String, locationId: Int? -> mainViewModel.postReply(commentId, name, content, locationId) }
        )
    }
}
