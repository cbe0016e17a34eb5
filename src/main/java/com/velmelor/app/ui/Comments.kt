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

@Composable
fun Comments(
    mainViewModel: MainViewModel,
    slug: String,
    requestScrollToComment: Boolean,
    allowReplies: Boolean,
    commentCount: Int,
    scrollToComments: Boolean = false,
    expandTrigger: Int = 0,
    onPositioned: (Int) -> Unit,
    onSortChanged: (String) -> Unit = {}
) {
    var userToggled by remember { mutableStateOf(false) }
    var visible by remember(scrollToComments) { mutableStateOf(scrollToComments) }

    LaunchedEffect(scrollToComments) {
        if (!userToggled) {
            visible = scrollToComments
        }
    }

    LaunchedEffect(expandTrigger) {
        if (expandTrigger > 0) {
            visible = true
        }
    }

    var commentValue by remember { mutableStateOf(TextFieldValue("")) }
    var nameValue by remember { mutableStateOf(TextFieldValue("")) }
    var replyEnabled by remember { mutableStateOf(false) }
    var locationDialogVisible by remember { mutableStateOf(false) }
    var enableButtonClick by remember { mutableStateOf(true) }
    var selectedSort by remember { mutableStateOf(COMMENT_SORT_RECENT) }
    var successDialogMessage by rememberSaveable { mutableStateOf<String?>(null) }
    var previousSlug by rememberSaveable { mutableStateOf<String?>(null) }
    val postCommentCompleted = mainViewModel.postCommentCompleted.observeAsState()
    val postReplyCompleted = mainViewModel.postReplyCompleted.observeAsState()
    var replyResetSignal by rememberSaveable { mutableStateOf(0) }
    val comments = mainViewModel.comments.observeAsState()
    val userLocation = mainViewModel.userLocation.observeAsState()
    val accountDisplayName = mainViewModel.accountDisplayName.observeAsState()
    val locationSearchResults = mainViewModel.locationSearchResults.observeAsState(initial = emptyList())
    val locationSaving = mainViewModel.locationSaving.observeAsState(initial = false)
    val commentsLoading = mainViewModel.commentsLoading.observeAsState(initial = false)
    val commentsLoadingMore = mainViewModel.commentsLoadingMore.observeAsState(initial = false)
    val commentsHasMore = mainViewModel.commentsHasMore.observeAsState(initial = false)

    Column(
            modifier = Modifier
                    .fillMaxWidth()
                    .onGloballyPositioned { coordinates -> onPositioned(coordinates.boundsInParent().top.roundToInt()) }
    ) {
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

            Spacer(modifier = Modifier.weight(1f, true))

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

        AnimatedVisibility(visible = visible) {
            Column(
                    modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 12.dp, end = 12.dp, top = 0.dp, bottom = 12.dp)
            ) {
                Spacer(modifier = Modifier.size(24.dp))

                CommentInput(
                        commentText = commentValue,
                        nameText = nameValue,
                        onCommentChange = { commentValue = it },
                        onNameChange = { nameValue = it },
                        commentPlaceholderId = R.string.comment_placeholder,
                        namePlaceholderId = R.string.enter_commenter_name,
                        buttonEnabled = enableButtonClick,
                        locationSelector = {
                            LocationSelectorRow(
                                locationName = userLocation.value,
                                onLocationClick = { mainViewModel.showLocationSelector() }
                            )
                        },
                        onPostClicked = {
                            commentValue = commentValue.copy(text = commentValue.text.trim())
                            nameValue = nameValue.copy(text = nameValue.text.trim())
                            mainViewModel.postComment(
                                    slug = slug,
                                    commentValue.text.replace("\n".toRegex(), " "),
                                    nameValue.text.trim()
                            )
                        })

                Spacer(modifier = Modifier.size(24.dp))

                CommentSortTabs(
                        selected = selectedSort,
                        onSelected = { sort ->
                            if (sort != selectedSort) {
                                selectedSort = sort
                                onSortChanged(sort)
                                mainViewModel.resetCommentsPagination(true)
                                mainViewModel.getComments(slug, sort, false, true)
                            }
                        }
                )

                comments.value?.let { commentsItem ->
                    Column(
                            modifier = Modifier.fillMaxWidth()
                    ) {
                        commentsItem.forEachIndexed { index, comment ->
                            CommentItem(
                                    mainViewModel = mainViewModel,
                                    requestScrollToComment = requestScrollToComment,
                                    allowReplies = allowReplies,
                                    replyEnabled = replyEnabled,
                                    accountDisplayName = accountDisplayName.value,
                                    resetReplyState = replyResetSignal,
                                    item = comment,
                                    postId = slug,
                                    replyLabelId = R.string.reply,
                                    commentLabelId = R.string.comment,
                                    namePlaceholderId = R.string.enter_commenter_name,
                                    replyPlaceholderId = R.string.reply_placeholder,
                                    user = null
                            )

                            if (index < commentsItem.lastIndex) {
                                Divider(modifier = Modifier.padding(horizontal = 0.dp, vertical = 12.dp))
                            }

                        }
                    }
                }

                if (commentsLoading.value == true) {
                    Spacer(modifier = Modifier.size(12.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center
                    ) {
                        CircularProgressIndicator(
                            color = MaterialTheme.colors.primary
                        )
                    }
                } else if (commentsHasMore.value == true) {
                    Spacer(modifier = Modifier.size(12.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center
                    ) {
                        TextButton(
                            onClick = {
                                if (commentsLoadingMore.value != true) {
                                    mainViewModel.getComments(slug, selectedSort, true, false)
                                }
                            }
                        ) {
                            val loadMoreText = if (commentsLoadingMore.value == true) "..." else "Load more comments"
                            Text(
                                text = loadMoreText,
                                fontWeight = FontWeight.Light,
                                style = MaterialTheme.typography.h6
                            )
                        }
                    }
                }
            }
        }
    }

    LaunchedEffect(slug, selectedSort) {
        val slugChanged = previousSlug != slug
        previousSlug = slug
        mainViewModel.resetCommentsPagination(slugChanged)
        mainViewModel.getComments(slug, selectedSort, false, slugChanged)
    }


    LaunchedEffect(Unit) {
        mainViewModel.syncUserLocationFromAccount()
    }

    LaunchedEffect(accountDisplayName.value) {
        val displayName = accountDisplayName.value?.trim().orEmpty()
        if (displayName.isNotEmpty()) {
            val currentName = nameValue.text
            if (currentName.isBlank()) {
                nameValue = TextFieldValue(displayName)
            }
        }
    }

    LaunchedEffect(postCommentCompleted) {
        snapshotFlow { postCommentCompleted.value?.isEmpty()?.not() }
                .collect {
                    if (it == true) {
                        successDialogMessage = postCommentCompleted.value

                        commentValue = commentValue.copy(text = "")

                        if (accountDisplayName.value.isNullOrEmpty()) {
                            nameValue = nameValue.copy(text = "")
                        }

                        mainViewModel.postCommentCompleted(null)
                        enableButtonClick = true
                    }
                }
    }

    LaunchedEffect(postReplyCompleted, selectedSort) {
        snapshotFlow { postReplyCompleted.value?.isEmpty()?.not() }
                .collect {
                    if (it == true) {
                        successDialogMessage = postReplyCompleted.value
                        mainViewModel.postReplyCompleted(null)
                        mainViewModel.resetCommentsPagination(true)
                        mainViewModel.getComments(slug, selectedSort, false, true)
                        replyResetSignal += 1
                    }
                }
    }

    if (successDialogMessage != null) {
        AlertDialog(
                onDismissRequest = { successDialogMessage = null },
                confirmButton = {
                    TextButton(onClick = { successDialogMessage = null }) {
                        Text(text = stringResource(id = R.string.ok))
                    }
                },
                title = { Text(text = stringResource(id = R.string.tap_to_comment)) },
                text = { Text(text = successDialogMessage ?: "") }
        )
    }
}

private const val COMMENT_SORT_RECENT = "recent"
private const val COMMENT_SORT_POPULAR = "popular"
