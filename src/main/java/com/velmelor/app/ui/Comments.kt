/*
 * Renders a collapsible comments section for one article and connects it to the LiveData streams
 * of MainViewModel. Comments keeps the form, sort and visibility state, observes the view-model
 * values, and passes both down to CommentsAnimatedContent, which is composed only while the
 * section is expanded. Side effects reload comments when the slug or sort changes, sync the user
 * location once, and prefill the name field from the account. Two collectors react to completed
 * comment and reply posts and write successDialogMessage, which controls the success AlertDialog.
 */
package com.velmelor.app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.velmelor.app.R
import com.velmelor.app.viewmodel.MainViewModel
import java.util.Locale
import kotlin.math.roundToInt

/**
 * onCommentsSectionPositioned receives the section's top offset within its parent in whole pixels,
 * so the caller can scroll to it; articleCommentsScrollRequest defaults to 0, which means no
 * request.
 */
@Composable
fun Comments(
    mainViewModel: MainViewModel,
    slug: String,
    canPost: Boolean,
    requiresMembership: Boolean,
    commentCount: Int,
    scrollToCommentsOnLoad: Boolean = false,
    articleCommentsScrollRequest: Int = 0,
    onCommentsSectionPositioned: (Int) -> Unit,
    onJournalistTap: (String?) -> Unit = {}
) {
    // Becomes true once the Show/Hide button is pressed, so later scrollToCommentsOnLoad changes
    // stop resetting visibility through the effect below.
    var userToggled by remember { mutableStateOf(false) }
    // Keyed on scrollToCommentsOnLoad, so this state is recreated with the new flag value whenever
    // the flag changes.
    var visible by remember(scrollToCommentsOnLoad) { mutableStateOf(scrollToCommentsOnLoad) }

    LaunchedEffect(scrollToCommentsOnLoad) {
        if (!userToggled) {
            visible = scrollToCommentsOnLoad
        }
    }

    // Only a positive value expands the section, and only a new value relaunches the effect;
    // sending the same number twice does nothing.
    LaunchedEffect(articleCommentsScrollRequest) {
        if (articleCommentsScrollRequest > 0) {
            visible = true
        }
    }

    // The form fields and flags use plain remember and are lost when the activity is recreated,
    // while the rememberSaveable values below survive.
    val commentValue = remember { mutableStateOf(TextFieldValue("")) }
    val nameValue = remember { mutableStateOf(TextFieldValue("")) }
    val errorName = remember { mutableStateOf(false) }
    val errorComment = remember { mutableStateOf(false) }
    val enableButtonClick = remember { mutableStateOf(true) }
    // Null until a sort is chosen and passed to getComments unchanged; changing it relaunches the
    // loading effect.
    val selectedSort = rememberSaveable { mutableStateOf<String?>(null) }
    val successDialogMessage = rememberSaveable { mutableStateOf("") }
    // Starts as null, so the first load always counts as a slug change.
    var previousSlug by rememberSaveable { mutableStateOf<String?>(null) }
    val replyResetSignal = rememberSaveable { mutableStateOf(0) }
    // An empty string means nothing has completed yet; the collectors below react only when the
    // value becomes non-empty.
    val postCommentCompleted = mainViewModel.postCommentCompleted.observeAsState(initial = "")
    val postReplyCompleted = mainViewModel.postReplyCompleted.observeAsState(initial = "")
    val comments = mainViewModel.comments.observeAsState()
    val userLocation = mainViewModel.userLocation.observeAsState()
    val accountDisplayName = mainViewModel.accountDisplayName.observeAsState()
    val locationSearchResults = mainViewModel.locationSearchResults.observeAsState(initial = emptyList())
    val locationSaving = mainViewModel.locationSaving.observeAsState(initial = false)
    val commentsLoading = mainViewModel.commentsLoading.observeAsState(initial = false)
    val commentsLoadingMore = mainViewModel.commentsLoadingMore.observeAsState(initial = false)
    val commentsHasMore = mainViewModel.commentsHasMore.observeAsState(initial = false)

    // Runs on every placement. For example, a top of 1234.6 px is reported as 1235.
    Column(
            modifier = Modifier
                    .fillMaxWidth()
                    .onGloballyPositioned { coordinates -> onCommentsSectionPositioned(coordinates.boundsInParent().top.roundToInt()) }
    ) {
        // The title is uppercased with Locale.ROOT so locale-specific case rules do not alter it;
        // the count is appended only when positive, so 5 gives "<TITLE> (5)" and 0 gives the bare
        // title.
        val commentsHeaderText = if (commentCount > 0) {
            "${stringResource(id = R.string.comments).uppercase(Locale.ROOT)} ($commentCount)"
        } else {
            stringResource(id = R.string.comments).uppercase(Locale.ROOT)
        }

        Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 0.dp),
                    text = commentsHeaderText,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.h6
            )

            // Takes up the free width so the toggle button sits at the right edge.
            Spacer(modifier = Modifier.weight(1f, true))

            // userToggled is set before the flip, so the scrollToCommentsOnLoad effect can no
            // longer override the user's choice.
            TextButton(
                    onClick = {
                        userToggled = true
                        visible = !visible
                    }
            ) {
                Row(verticalAlignment = Alignment.Top) {
                    Text(
                            text = if (visible) stringResource(id = R.string.hide) else stringResource(id = R.string.show),
                            color = MaterialTheme.colors.onBackground,
                            fontWeight = FontWeight.Light,
                            style = MaterialTheme.typography.h6
                    )

                    Icon(
                            imageVector = if (visible) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                            contentDescription = null,
                            tint = MaterialTheme.colors.onBackground
                    )
                }
            }
        }

        Spacer(modifier = Modifier.size(12.dp))

        Divider()

        // Form state is hoisted above this block, so text typed into the fields survives
        // collapsing and re-expanding.
        AnimatedVisibility(visible = visible) {
            CommentsAnimatedContent(
                mainViewModel = mainViewModel,
                slug = slug,
                canPost = canPost,
                requiresMembership = requiresMembership,
                commentValue = commentValue,
                nameValue = nameValue,
                userLocation = userLocation,
                locationSearchResults = locationSearchResults,
                locationSaving = locationSaving,
                comments = comments,
                accountDisplayName = accountDisplayName,
                onJournalistTap = onJournalistTap,
                commentsHasMore = commentsHasMore,
                errorName = errorName,
                errorComment = errorComment,
                enableButtonClick = enableButtonClick,
                commentsLoading = commentsLoading,
                commentsLoadingMore = commentsLoadingMore,
                selectedSort = selectedSort,
                replyResetSignal = replyResetSignal,
            )
        }
    }

    // Reruns on either key. A sort change keeps slugChanged false, so pagination is reset without
    // treating it as a new article. Pagination is always reset before the fetch starts.
    LaunchedEffect(slug, selectedSort.value) {
        val slugChanged = previousSlug != slug
        previousSlug = slug
        mainViewModel.resetCommentsPagination(slugChanged)
        mainViewModel.getComments(slug, selectedSort.value, false, slugChanged)
    }

    // Runs once each time this composable enters composition.
    LaunchedEffect(Unit) {
        mainViewModel.syncUserLocationFromAccount()
    }

    // Fills the name field only while it is blank, so a name the user typed is never overwritten.
    // A display name made only of whitespace trims to empty and is ignored.
    LaunchedEffect(accountDisplayName.value) {
        val displayName = accountDisplayName.value?.trim().orEmpty()
        if (displayName.isNotEmpty() && nameValue.value.text.isBlank()) {
            nameValue.value = TextFieldValue(displayName)
        }
    }

    // snapshotFlow emits only when the boolean changes, so the collector sees true when a
    // completion arrives and false after it is cleared.
    LaunchedEffect(postCommentCompleted) {
        snapshotFlow { postCommentCompleted.value.isNotEmpty() }
            .collect(
                PostCommentCollector(
                    postCommentCompleted,
                    mainViewModel,
                    commentValue,
                    nameValue,
                    accountDisplayName,
                    enableButtonClick,
                    successDialogMessage
                )
            )
    }

    // Also keyed on slug, so the reply collector is rebuilt with the current article slug when the
    // article changes.
    LaunchedEffect(postReplyCompleted, slug) {
        snapshotFlow { postReplyCompleted.value.isNotEmpty() }
            .collect(
                PostReplyCollector(
                    postReplyCompleted,
                    mainViewModel,
                    slug,
                    replyResetSignal,
                    successDialogMessage,
                    selectedSort
                )
            )
    }

    // Both the OK button and dismissal clear the message. Because the message is saveable, an
    // undismissed dialog reappears after the activity is recreated.
    if (successDialogMessage.value.isNotEmpty()) {
        AlertDialog(
                onDismissRequest = { successDialogMessage.value = "" },
                confirmButton = {
                    TextButton(onClick = { successDialogMessage.value = "" }) {
                        Text(text = stringResource(id = R.string.ok))
                    }
                },
                title = { Text(text = stringResource(id = R.string.comment_sent)) },
                text = { Text(text = successDialogMessage.value) }
        )
    }
}
