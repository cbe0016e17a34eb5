/*
 * Renders a threaded comment list in Compose from the view model's comments, with nested replies,
 * like controls, journalist styling and a single inline reply composer. CommentsList owns the
 * reply draft state (open path, text, name, location) and passes a tap callback and a composer
 * lambda down to CommentThreadItem. CommentThreadItem recurses into each expanded reply and builds
 * position paths such as "0-2-1". Only the item whose path equals the open path composes the
 * composer, which posts through the view model. Comment bodies are parsed as HTML into a platform
 * TextView whose link spans are rewritten so taps reach a callback, and journalist landing links
 * are normalized into absolute https URLs first.
 */
package com.velmelor.app.ui

import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.velmelor.app.R
import com.velmelor.app.data.model.Comment
import com.velmelor.app.data.model.UserLocation
import com.velmelor.app.ui.theme.LocalCustomColorsScheme
import com.velmelor.app.ui.theme.notosans
import com.velmelor.app.viewmodel.MainViewModel

/**
 * Top-level entry point. It observes the view model and keeps all reply draft state here, so the
 * draft survives as the user moves the composer between comments. replyResetSignal is a counter:
 * raising it clears the draft.
 */
@Composable
fun CommentsList(
    mainViewModel: MainViewModel,
    showActions: Boolean,
    prefilledName: String?,
    onJournalistTap: (String) -> Unit,
    replyResetSignal: Int
) {
    // These two have no initial value, so they are null until the LiveData emits. When comments is
    // null, the list draws nothing.
    val comments by mainViewModel.comments.observeAsState()
    val userLocation by mainViewModel.userLocation.observeAsState()
    // Kept as State holders rather than delegated values, so the composer lambda reads the current
    // value at the point where it is composed deep in the tree.
    val locationSearchResults = mainViewModel.locationSearchResults.observeAsState(initial = emptyList())
    val locationSaving = mainViewModel.locationSaving.observeAsState(initial = false)

    // Holds the path string of the comment whose composer is open, or null when none is open. It
    // is saveable because paths are plain strings.
    val activeReplyPathState = rememberSaveable { mutableStateOf<String?>(null) }
    var activeReplyPath by activeReplyPathState
    val replyCommentState = rememberSaveable { mutableStateOf("") }
    var replyComment by replyCommentState
    // Keyed on prefilledName, so a new prefilled name replaces the saved name instead of being
    // ignored.
    val replyNameState = rememberSaveable(prefilledName) { mutableStateOf(prefilledName ?: "") }
    var replyName by replyNameState
    // The selected location uses plain remember, so it is not restored after recreation. It is
    // refilled from userLocation when a composer opens or the draft is reset.
    val replySelectedLocationState = remember { mutableStateOf<UserLocation?>(null) }
    var replySelectedLocation by replySelectedLocationState

    // The effect restarts whenever the counter value changes. Only positive values clear the
    // draft, so a starting value of 0 leaves the restored state alone.
    LaunchedEffect(replyResetSignal) {
        if (replyResetSignal > 0) {
            activeReplyPath = null
            replyComment = ""
            replyName = prefilledName ?: ""
            // The reset restores the location to the user's saved location rather than to null.
            replySelectedLocation = userLocation
        }
    }
    // Taps on comments without an id do nothing, because a reply needs a parent id to post. Moving
    // to another comment keeps the typed text and only refills the location, plus the name if it
    // is blank.
    val onReplyTap: (String, Int?) -> Unit = { path, id ->
        if (id != null) {
            if (activeReplyPath == path) {
                // Close only the currently opened reply thread.
                activeReplyPath = null
            } else {
                // Keep one reply composer open at a time, identified by its path.
                activeReplyPath = path
                replySelectedLocation = userLocation
                if (replyName.isBlank()) {
                    replyName = prefilledName ?: ""
                }
            }
        }
    }

    // Top-level comments get paths equal to their index, for example "0", "1" and "2". Replies add
    // a suffix to these paths.
    Column(modifier = Modifier.padding(horizontal = 12.dp)) {
        comments?.forEachIndexed { index, comment ->
            CommentThreadItem(
                comment = comment,
                depth = 0,
                parentPath = index.toString(),
                showActions = showActions,
                mainViewModel = mainViewModel,
                activeReplyPath = activeReplyPath,
                onReplyTap = onReplyTap,
                replyComposer = { commentId, author ->
                    InlineReplyComposer(
                        replyTo = author,
                        name = replyNameState.value,
                        onNameChange = { replyNameState.value = it },
                        comment = replyCommentState.value,
                        onCommentChange = { replyCommentState.value = it },
                        selectedLocation = replySelectedLocationState.value,
                        onSelectLocation = { replySelectedLocationState.value = it },
                        locationSearchResults = locationSearchResults.value,
                        isLocationSaving = locationSaving.value,
                        onSearchLocations = { mainViewModel.searchLocations(it) },
                        onSaveLocation = {
                            mainViewModel.updateUserLocation(it)
                            replySelectedLocationState.value = it
                        },
                        onCancel = { activeReplyPathState.value = null },
                        onSubmit = { name: String, content: String, locationId: Int? -> mainViewModel.postReply(commentId, name, content, locationId) }
                    )
                },
                onJournalistTap = onJournalistTap
            )
            // Places dividers only between siblings. Three comments get two dividers and none
            // after the last one.
            if (index < (comments?.size ?: 0) - 1) {
                Divider(color = Color.Gray.copy(alpha = 0.45f), thickness = 1.dp)
            }
        }
    }
}

/**
 * Draws one comment card, its action row, the composer if this path is open, and, when expanded,
 * each reply through a recursive call. depth sets the indent: depth 2 gives a 28 dp start padding.
 */
@Composable
private fun CommentThreadItem(
    comment: Comment,
    depth: Int,
    parentPath: String,
    showActions: Boolean,
    mainViewModel: MainViewModel,
    activeReplyPath: String?,
    onReplyTap: (String, Int?) -> Unit,
    replyComposer: @Composable (Int, String?) -> Unit,
    onJournalistTap: (String) -> Unit
) {
    // Ties this subtree's remembered state to the comment id. Inserting or reordering comments
    // then does not move expansion or tooltip state to another comment. Items without an id fall
    // back to their path.
    key(comment.id ?: parentPath) {
        val commentId = comment.id
        val context = LocalContext.current
        // A null flag counts as not a journalist.
        val isJournalistComment = comment.isJournalist == true
        // A blank or null landing URL gives null, which keeps the author name from being
        // clickable.
        val journalistUrl = comment.journalistLandingPageUrl
            ?.let(::normalizeJournalistLandingUrl)
        val journalistBgColor = colorResource(id = R.color.journalist_comment_background)
        // Journalist comments use black text in the light theme.
        val commentTextColor = if (isJournalistComment && MaterialTheme.colors.isLight) {
            Color.Black
        } else {
            MaterialTheme.colors.onBackground
        }
        // hasReplies is false for both null and empty lists. replies is never null below, so
        // forEach and size are safe to use.
        val hasReplies = !comment.replies.isNullOrEmpty()
        val replies = comment.replies ?: emptyList()

        // Expansion state is keyed by the comment id, or by its path when the id is missing.
        val expandRepliesKey = comment.id ?: parentPath
        val isExpanded = rememberSaveable(expandRepliesKey) { mutableStateOf(false) }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = (depth * 14).dp, top = if (depth > 0) 4.dp else 0.dp)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        color = if (isJournalistComment) journalistBgColor else MaterialTheme.colors.background,
                        shape = RoundedCornerShape(6.dp)
                    )
                    .padding(horizontal = 10.dp, vertical = 10.dp)
                    .padding(bottom = 6.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (isJournalistComment) {
                        // The avatar and its spacer appear only for journalists whose avatar URL
                        // is not blank.
                        comment.journalistAvatarUrl?.takeIf { it.isNotBlank() }?.let { avatarUrl ->
                            AsyncImage(
                                model = avatarUrl,
                                contentDescription = null,
                                modifier = Modifier
                                    .size(24.dp)
                                    .clip(CircleShape),
                                contentScale = ContentScale.Crop
                            )
                            Spacer(modifier = Modifier.size(8.dp))
                        }
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = comment.author ?: "",
                                modifier = Modifier
                                    .weight(1f)
                                    .clickable(enabled = isJournalistComment && journalistUrl != null) {
                                        journalistUrl?.let(onJournalistTap)
                                    },
                                color = commentTextColor,
                                fontWeight = if (isJournalistComment) FontWeight.ExtraBold else FontWeight.Bold,
                                fontFamily = notosans,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2,
                                style = MaterialTheme.typography.caption
                            )
                            if (isJournalistComment) {
                                comment.journalistBadgeUrl?.takeIf { it.isNotBlank() }?.let { badgeUrl ->
                                    Spacer(modifier = Modifier.size(8.dp))
                                    // Any URL containing ".svg", in any case, is loaded through an
                                    // explicit request with the SVG decoder. Other URLs are passed
                                    // as plain strings to Coil's default loading.
                                    val badgeModel = if (badgeUrl.contains(".svg", ignoreCase = true)) {
                                        ImageRequest.Builder(context)
                                            .data(badgeUrl)
                                            .decoderFactory(SvgDecoder.Factory())
                                            .build()
                                    } else {
                                        badgeUrl
                                    }
                                    Box(
                                        modifier = Modifier
                                            .border(
                                                width = 1.dp,
                                                color = LocalCustomColorsScheme.current.orangeColor,
                                                shape = RoundedCornerShape(8.dp)
                                            )
                                            .padding(horizontal = 6.dp, vertical = 2.dp)
                                    ) {
                                        AsyncImage(
                                            model = badgeModel,
                                            contentDescription = null,
                                            modifier = Modifier
                                                .width(68.dp)
                                                .height(16.dp),
                                            contentScale = ContentScale.Fit
                                        )
                                    }
                                }
                            }
                        }
                        // fullTimestamp can be empty. In that case the short date is not clickable
                        // in effect and the popup never opens.
                        val fullTimestamp = comment.commentsFullTimestamp()
                        // Without a date, the hash of the path keys the popup state, so comments
                        // without dates still get separate state.
                        val timestampKey = comment.date?.time ?: parentPath.hashCode().toLong()
                        // The popup state is reset to closed whenever the timestamp or its key
                        // changes.
                        val showTimestampTooltip = remember(timestampKey, fullTimestamp) { mutableStateOf(false) }
                        Box {
                            Text(
                                text = comment.commentsDate(),
                                modifier = Modifier.clickable {
                                    if (fullTimestamp.isNotEmpty()) {
                                        showTimestampTooltip.value = true
                                    }
                                },
                                color = commentTextColor,
                                style = MaterialTheme.typography.overline
                            )
                            // A DropdownMenu anchored under the short date acts as a tooltip
                            // showing the full timestamp. A tap inside or outside it closes it.
                            DropdownMenu(
                                expanded = showTimestampTooltip.value,
                                onDismissRequest = { showTimestampTooltip.value = false }
                            ) {
                                DropdownMenuItem(
                                    onClick = { showTimestampTooltip.value = false },
                                    content = {
                                        Text(text = fullTimestamp, color = commentTextColor, style = MaterialTheme.typography.caption)
                                    }
                                )
                            }
                        }
                    }
                }
                // The location line appears only when the display label is not blank.
                comment.authorLocationDisplay?.takeIf { it.isNotBlank() }?.let { locationLabel ->
                    Text(
                        text = locationLabel,
                        color = commentTextColor,
                        style = MaterialTheme.typography.overline
                    )
                }
                Spacer(modifier = Modifier.size(12.dp))
                HtmlCommentText(
                    text = comment.content,
                    color = commentTextColor,
                    onUrlTap = { url -> mainViewModel.setDataUri(Uri.parse(url)) },
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(modifier = Modifier.size(8.dp))
                // Builds the row "replies · Reply · count Like". Separators appear only after an
                // earlier element. Without actions and without replies, it reads just "count
                // Likes".
                Row(verticalAlignment = Alignment.CenterVertically) {
                    val showRepliesControl = hasReplies
                    var wroteFirstAction = false
                    if (showRepliesControl) {
                        val repliesLabel = if (isExpanded.value) {
                            // The count both chooses the plural form and fills the placeholder.
                            // For example, 3 replies gives the "other" form with 3 inserted.
                            pluralStringResource(id = R.plurals.hide_replies_count, count = replies.size, replies.size)
                        } else {
                            pluralStringResource(id = R.plurals.view_replies_count, count = replies.size, replies.size)
                        }
                        Text(
                            text = repliesLabel,
                            modifier = Modifier.clickable { isExpanded.value = !isExpanded.value },
                            color = LocalCustomColorsScheme.current.orangeColor,
                            fontWeight = FontWeight.ExtraBold,
                            fontFamily = notosans,
                            style = MaterialTheme.typography.caption
                        )
                        wroteFirstAction = true
                    }
                    // This separator sits between the replies toggle and Reply. It is added only
                    // when the toggle was drawn.
                    if (showActions) {
                        if (wroteFirstAction) {
                            Spacer(modifier = Modifier.size(8.dp))
                            Text(
                                text = stringResource(id = R.string.comment_meta_separator),
                                color = commentTextColor.copy(alpha = 0.7f),
                                style = MaterialTheme.typography.caption
                            )
                            Spacer(modifier = Modifier.size(8.dp))
                        }
                        Text(
                            text = stringResource(id = R.string.reply),
                            modifier = Modifier.clickable { onReplyTap(parentPath, commentId) },
                            color = LocalCustomColorsScheme.current.orangeColor,
                            fontWeight = FontWeight.ExtraBold,
                            fontFamily = notosans,
                            style = MaterialTheme.typography.caption
                        )
                        wroteFirstAction = true
                    }
                    // This separator always precedes the like count when any action text came
                    // before it.
                    if (wroteFirstAction) {
                        Spacer(modifier = Modifier.size(8.dp))
                        Text(
                            text = stringResource(id = R.string.comment_meta_separator),
                            color = commentTextColor.copy(alpha = 0.7f),
                            style = MaterialTheme.typography.caption
                        )
                        Spacer(modifier = Modifier.size(8.dp))
                    }
                    // A null likes count shows as 0.
                    Text(
                        text = "${comment.likesCount ?: 0}",
                        color = commentTextColor,
                        style = MaterialTheme.typography.caption
                    )
                    // When actions are enabled but the comment has no id, nothing follows the
                    // count, because like calls need an id.
                    if (showActions && commentId != null) {
                        Spacer(modifier = Modifier.size(8.dp))
                        val actionText = stringResource(
                            id = if (comment.likedByUser == true) R.string.unlike else R.string.like
                        )
                        Text(
                            text = actionText,
                            modifier = Modifier.clickable {
                                // Toggles according to the current likedByUser value. A null value
                                // counts as not liked, so the tap sends a like.
                                if (comment.likedByUser == true) mainViewModel.unlikeComment(commentId)
                                else mainViewModel.likeComment(commentId)
                            },
                            color = LocalCustomColorsScheme.current.orangeColor,
                            fontWeight = FontWeight.ExtraBold,
                            fontFamily = notosans,
                            style = MaterialTheme.typography.caption
                        )
                    } else if (!showActions) {
                        Spacer(modifier = Modifier.size(8.dp))
                        Text(
                            text = stringResource(id = R.string.likes),
                            color = commentTextColor,
                            fontFamily = notosans,
                            style = MaterialTheme.typography.caption
                        )
                    }
                }
            }

            // The composer sits between this comment's card and its replies. Because only one path
            // can match, at most one composer exists in the whole tree.
            if (showActions && activeReplyPath == parentPath && commentId != null) {
                Spacer(modifier = Modifier.size(10.dp))
                replyComposer(commentId, comment.author)
            }

            if (hasReplies && isExpanded.value) {
                // Each reply's path adds its index to the parent path. For example, the second
                // reply of comment "0" becomes "0-1", and its first reply becomes "0-1-0".
                replies.forEachIndexed { index, reply ->
                    CommentThreadItem(
                        comment = reply,
                        depth = depth + 1,
                        parentPath = "$parentPath-$index",
                        showActions = showActions,
                        mainViewModel = mainViewModel,
                        activeReplyPath = activeReplyPath,
                        onReplyTap = onReplyTap,
                        replyComposer = replyComposer,
                        onJournalistTap = onJournalistTap
                    )
                    if (index < replies.size - 1) {
                        // The divider is indented to the child depth, so it lines up with the
                        // replies rather than the parent card.
                        Divider(
                            modifier = Modifier.padding(start = ((depth + 1) * 14).dp),
                            color = Color.Gray.copy(alpha = 0.45f),
                            thickness = 1.dp
                        )
                    }
                }
            }
        }
    }
}

/**
 * Adapts the reply draft to the shared CommentComposer. It sets the reply title, a subtitle naming
 * the replied-to author (empty when null), a cancel action and four minimum lines for the comment
 * field.
 */
@Composable
internal fun InlineReplyComposer(
    replyTo: String?,
    name: String,
    onNameChange: (String) -> Unit,
    comment: String,
    onCommentChange: (String) -> Unit,
    selectedLocation: UserLocation?,
    onSelectLocation: (UserLocation?) -> Unit,
    locationSearchResults: List<UserLocation>,
    isLocationSaving: Boolean,
    onSearchLocations: (String) -> Unit,
    onSaveLocation: (UserLocation) -> Unit,
    onCancel: () -> Unit,
    onSubmit: (String, String, Int?) -> Unit
) {
    // The touched flags live only while this composer is in the composition. Reopening a composer
    // after it was removed starts with both flags false.
    var nameTouched by rememberSaveable { mutableStateOf(false) }
    var commentTouched by rememberSaveable { mutableStateOf(false) }
    CommentComposer(
        comment,
        onCommentChange,
        name,
        onNameChange,
        nameTouched,
        commentTouched,
        { nameTouched = it },
        { commentTouched = it },
        selectedLocation,
        { location -> onSelectLocation(location) },
        locationSearchResults,
        isLocationSaving,
        onSearchLocations,
        onSaveLocation,
        stringResource(id = R.string.post_reply),
        title = stringResource(id = R.string.reply),
        subtitle = stringResource(id = R.string.reply_composer_intro, replyTo ?: ""),
        actionLabel = stringResource(id = R.string.cancel),
        onActionClick = onCancel,
        commentMinLines = 4,
        onSubmit = { name, comment, parentId -> onSubmit(name, comment, parentId) }
    )
}

/**
 * Wraps a platform TextView because Compose Text cannot render the parsed HTML spans with
 * clickable links here.
 */
@Composable
private fun HtmlCommentText(
    text: String,
    color: Color,
    onUrlTap: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // factory runs once per view instance. update runs again when text, color or the callback
    // change, and it reparses the HTML on each run.
    AndroidView(
        factory = { context ->
            TextView(context).apply {
                setLinksClickable(true)
                // LinkMovementMethod is what routes touches on the text to ClickableSpan.onClick.
                // Without it, links would not respond.
                movementMethod = LinkMovementMethod.getInstance()
            }
        },
        modifier = modifier,
        update = { textView ->
            val html = runCatching {
                // If parsing throws, the view shows an empty parsed string instead of crashing.
                HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }.getOrDefault(HtmlCompat.fromHtml("", HtmlCompat.FROM_HTML_MODE_LEGACY))
            textView.text = html.withInterceptedLinks(onUrlTap)
            textView.setTextColor(color.toArgb())
        }
    )
}

/**
 * Returns text that is not Spanned unchanged. Otherwise it copies the text with its spans and
 * replaces each URLSpan with a ClickableSpan over the same range and flags that hands the span's
 * url to onUrlClick.
 */
private fun CharSequence.withInterceptedLinks(onUrlClick: (String) -> Unit): CharSequence {
    if (this !is Spanned) return this
    val updated = SpannableString(this)
    // The spans are read from the original text while the copy is changed, so removing spans does
    // not disturb the loop.
    val spans = getSpans(0, length, URLSpan::class.java)
    for (span in spans) {
        val start = getSpanStart(span)
        val end = getSpanEnd(span)
        val flags = getSpanFlags(span)
        updated.removeSpan(span)
        updated.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onUrlClick(span.url)
                }
            },
            start,
            end,
            flags
        )
    }
    return updated
}

private fun normalizeJournalistLandingUrl(raw: String): String? {
    var trimmed = raw.trim()
    if (trimmed.isBlank()) return null

    if (trimmed.startsWith("http://", ignoreCase = true) || trimmed.startsWith("https://", ignoreCase = true)) {
        return trimmed
    }

    if (trimmed.startsWith("/")) {
        return "https://www.newsportal.example$trimmed"
    }

    // Only exactly two letters match, so "de" matches while "deu" or "d1" fall through to the
    // later branches.
    if (trimmed.matches(Regex("^[a-z]{2}$", RegexOption.IGNORE_CASE))) {
        return "https://${trimmed.lowercase()}.newsportal.example"
    }

    if (trimmed.contains("newsportal.", ignoreCase = true)) {
        return "https://$trimmed"
    }

    trimmed = "https://www.newsportal.example/${trimmed.removePrefix("/")}"
    return trimmed
}
