/*
 * Renders the comment area of a detail screen: a composer for writing a comment, a sort bar, the
 * comment list and a load-more button. The caller owns every piece of state and passes it in as
 * State or MutableState; this code reads their values, writes to the mutable ones from remembered
 * callbacks and sends searches, location saves and page loads to MainViewModel. The composer gets
 * plain values plus setters, so the error and button flags it toggles all land back in the
 * caller's states. The sort key held in selectedSort is compared against the literals "recent" and
 * "popular", and the load-more request reads it when tapped.
 */
package com.velmelor.app.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.velmelor.app.R
import com.velmelor.app.data.model.Comment
import com.velmelor.app.data.model.UserLocation
import com.velmelor.app.ui.theme.LocalCustomColorsScheme
import com.velmelor.app.viewmodel.MainViewModel

/**
 * Declared on AnimatedVisibilityScope, so it can only be called inside an animated-visibility
 * content block. Each callback is wrapped in remember so the same lambda instance goes to the
 * children on every recomposition instead of a new one per pass.
 */
@Suppress("FunctionName")
@Composable
internal fun AnimatedVisibilityScope.CommentsAnimatedContent(
    mainViewModel: MainViewModel,
    slug: String,
    canPost: Boolean,
    requiresMembership: Boolean,
    commentValue: MutableState<TextFieldValue>,
    nameValue: MutableState<TextFieldValue>,
    userLocation: State<UserLocation?>,
    locationSearchResults: State<List<UserLocation>>,
    locationSaving: State<Boolean>,
    comments: State<List<Comment>?>,
    accountDisplayName: State<String?>,
    onJournalistTap: (String?) -> Unit,
    commentsHasMore: State<Boolean>,
    errorName: MutableState<Boolean>,
    errorComment: MutableState<Boolean>,
    enableButtonClick: MutableState<Boolean>,
    commentsLoading: State<Boolean>,
    commentsLoadingMore: State<Boolean>,
    selectedSort: MutableState<String?>,
    replyResetSignal: MutableState<Int>,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(modifier = Modifier.size(12.dp))

        // Reading each .value here subscribes this composable to those states, so a change to any
        // of them recomposes this scope and hands fresh plain values to the composer.
        val commentFieldValue = commentValue.value
        val nameFieldValue = nameValue.value
        val currentUserLocation = userLocation.value
        val locationResults = locationSearchResults.value
        val isLocationSaving = locationSaving.value
        val hasErrorName = errorName.value
        val hasErrorComment = errorComment.value
        val isButtonClickEnabled = enableButtonClick.value

        // Any edit to the comment text clears a pending comment error before the new value is
        // stored.
        val onCommentChangeLambda: (TextFieldValue) -> Unit = remember {
            { value: TextFieldValue ->
                errorComment.value = false
                commentValue.value = value
            }
        }
        val onNameChangeLambda: (TextFieldValue) -> Unit = remember {
            { value: TextFieldValue ->
                // Names are limited to fewer than 28 characters
                if (value.text.length < 28) {
                    errorName.value = false
                    nameValue.value = value
                }
            }
        }
        // Keyed on mainViewModel, so if a different view model instance is passed, a new lambda
        // bound to it replaces the old one.
        val onSearchLocationsLambda: (String) -> Unit = remember(mainViewModel) {
            { query: String -> mainViewModel.searchLocations(query) }
        }
        val onUpdateLocationLambda: (UserLocation) -> Unit = remember(mainViewModel) {
            { location: UserLocation -> mainViewModel.updateUserLocation(location) }
        }
        val onErrorNameLambda: (Boolean) -> Unit = remember {
            { error: Boolean -> errorName.value = error }
        }
        val onErrorCommentLambda: (Boolean) -> Unit = remember {
            { error: Boolean -> errorComment.value = error }
        }
        val onEnableButtonClickLambda: (Boolean) -> Unit = remember {
            { enabled: Boolean -> enableButtonClick.value = enabled }
        }
        // Here canPost is passed on as canComment and requiresMembership as isMember. The composer
        // raises and clears errors and the button flag only through the callbacks below, which
        // write into the caller's MutableStates.
        CommentComposerSection(
            mainViewModel = mainViewModel,
            slug = slug,
            canComment = canPost,
            isMember = requiresMembership,
            commentValue = commentFieldValue,
            nameValue = nameFieldValue,
            location = currentUserLocation,
            locationSearchResults = locationResults,
            isLocationEnabled = isLocationSaving,
            hasNameError = hasErrorName,
            hasCommentError = hasErrorComment,
            isButtonEnabled = isButtonClickEnabled,
            onCommentValueChange = onCommentChangeLambda,
            onNameValueChange = onNameChangeLambda,
            onSearchLocation = onSearchLocationsLambda,
            onSaveLocation = onUpdateLocationLambda,
            onErrorNameChange = onErrorNameLambda,
            onErrorCommentChange = onErrorCommentLambda,
            onEnableButtonClickChange = onEnableButtonClickLambda,
        )
        Spacer(modifier = Modifier.size(48.dp))
        val currentComments = comments.value

        // The sort bar and divider appear only when comments exist. Both null, meaning nothing has
        // loaded, and an empty list hide it, while CommentsList below is still composed in either
        // case.
        if (!currentComments.isNullOrEmpty()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weighted spacer takes the free width, pushing the label and both chips
                    // to the end of the row.
                    Spacer(modifier = Modifier.weight(1f))
                    Text(
                        text = stringResource(R.string.sort_by).uppercase(),
                        color = MaterialTheme.colors.onBackground.copy(alpha = 0.75f),
                        fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.caption
                    )
                    Spacer(modifier = Modifier.size(12.dp))
                    val mostRecentLabel = stringResource(R.string.most_recent)
                    // A chip shows progress only when a load is running and it matches the current
                    // sort. Both chips are disabled while any load, first page or more, is
                    // running. For example, with selectedSort "popular" and commentsLoading true,
                    // the popular chip spins, the recent chip does not, and neither accepts taps.
                    val mostRecentIsSelected = selectedSort.value == "recent"
                    val mostRecentIsLoading = commentsLoading.value && selectedSort.value == "recent"
                    val mostRecentIsEnabled = !commentsLoading.value && !commentsLoadingMore.value
                    val onMostRecentClickLambda = remember {
                        {
                            // Tapping the chip that is already selected writes nothing. Only a
                            // switch to a different key changes selectedSort.
                            if (selectedSort.value != "recent") {
                                selectedSort.value = "recent"
                            }
                        }
                    }
                    CommentSortChip(
                        text = mostRecentLabel,
                        selected = mostRecentIsSelected,
                        showProgress = mostRecentIsLoading,
                        enabled = mostRecentIsEnabled,
                        onClick = onMostRecentClickLambda
                    )
                    Spacer(modifier = Modifier.size(8.dp))
                    val mostPopularLabel = stringResource(R.string.most_popular)
                    val mostPopularIsSelected = selectedSort.value == "popular"
                    val mostPopularIsLoading = commentsLoading.value && selectedSort.value == "popular"
                    val mostPopularIsEnabled = !commentsLoading.value && !commentsLoadingMore.value
                    val onMostPopularClickLambda = remember {
                        {
                            // Same guard as the recent chip, with the "popular" key.
                            if (selectedSort.value != "popular") {
                                selectedSort.value = "popular"
                            }
                        }
                    }
                    CommentSortChip(
                        text = mostPopularLabel,
                        selected = mostPopularIsSelected,
                        showProgress = mostPopularIsLoading,
                        enabled = mostPopularIsEnabled,
                        onClick = onMostPopularClickLambda
                    )
                }
                Spacer(modifier = Modifier.size(12.dp))
                Divider()
                Spacer(modifier = Modifier.size(12.dp))
            }
        }
        // The list gets only the current value of replyResetSignal. A changed number is what this
        // composable forwards, and canPost also decides whether per-comment actions are shown.
        CommentsList(
            mainViewModel = mainViewModel,
            showActions = canPost,
            prefilledName = accountDisplayName.value,
            onJournalistTap = onJournalistTap,
            replyResetSignal = replyResetSignal.value,
        )
        // The load-more button exists only while the view model reports more pages.
        if (commentsHasMore.value) {
            Spacer(modifier = Modifier.size(20.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // The button is disabled during either kind of load, so a tap cannot start a page
                // request while another request is still running.
                val isEnabled = !commentsLoadingMore.value && !commentsLoading.value
                val buttonColors = ButtonDefaults.buttonColors(
                    backgroundColor = LocalCustomColorsScheme.current.orangeColor
                )
                // Keyed on mainViewModel and slug only. selectedSort.value is read when the button
                // is clicked, not when the lambda is built, so the request uses the sort chosen at
                // tap time even though a sort change does not rebuild the lambda.
                val onSubmitClickLambda = remember(mainViewModel, slug) {
                    {
                        mainViewModel.getComments(
                            slug = slug,
                            sort = selectedSort.value,
                            loadMore = true
                        )
                    }
                }
                // The content receives the commentsLoadingMore State itself rather than its value,
                // so LoadMoreCommentsContent reads it inside its own scope.
                Button(
                    onClick = onSubmitClickLambda,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 48.dp),
                    enabled = isEnabled,
                    shape = CircleShape,
                    colors = buttonColors,
                    content = { LoadMoreCommentsContent(commentsLoadingMore) }
                )
            }
        }
    }
}
