/*
 * Shows a newsletter settings screen whose list, loading flags and update results come from
 * LiveData on MainViewModel, and lets the user subscribe to or unsubscribe from each newsletter
 * group. The screen fetches once on entry and again on pull-to-refresh. A remembered set of group
 * ids marks cards with a request in flight. Handlers created per item add to that set, and it is
 * emptied when the view model reports a finished update or the list reloads. NewsletterCard draws
 * one entry and chooses its button colour, label and enabled state from the subscribed and
 * updating flags.
 */
package com.velmelor.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.velmelor.app.R
import com.velmelor.app.data.model.Newsletter
import com.velmelor.app.ui.theme.localCustomColorsScheme
import com.velmelor.app.ui.theme.notosans_extraLight
import com.velmelor.app.viewmodel.MainViewModel
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun NewsletterSettings(
    navController: NavHostController,
    mainViewModel: MainViewModel
) {

    // Each LiveData value is null until its first emission, so every later check compares with
    // true or false, or uses isNullOrEmpty, rather than reading the value directly.
    val newsletters by mainViewModel.newsletters.observeAsState()
    val newslettersLoading by mainViewModel.newslettersLoading.observeAsState()
    val newslettersRefreshing by mainViewModel.newslettersRefreshing.observeAsState()
    val updateMessage by mainViewModel.newsletterUpdateMessage.observeAsState()
    val updateCompleted by mainViewModel.newsletterUpdateCompleted.observeAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()
    // Holds the group_id values whose subscribe or unsubscribe request is still pending; it is
    // shared with the per-item handlers so each card can show a spinner and disable its button.
    val updatingNewsletterIds = remember { mutableStateOf(setOf<String>()) }
    // Guards against overlapping snackbars and is handed to the snackbar block together with the
    // host state.
    val isSnackbarShowing = remember { mutableStateOf(false) }
    
    // Pull-to-refresh state
    val isRefreshing = newslettersRefreshing == true
    // Null is treated as not refreshing. A pull calls the same fetch used on first entry.
    val pullToRefreshState = rememberPullRefreshState(
        refreshing = isRefreshing,
        onRefresh = { mainViewModel.fetchNewsletters() }
    )

    // Create a BackHandler for the system back button
    BackHandler {
        // The system back button and the view model's back handler registered below both pop the
        // navigation back stack.
        navController.popBackStack()
    }

    // Fetch newsletters on initial launch
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once when the screen enters composition, not on each
        // recomposition.
        mainViewModel.fetchNewsletters()
    }

    // Show snackbar when update message is received
    LaunchedEffect(updateMessage) {
        // Only the first component of the message pair is used. The effect reruns only when the
        // value changes, so an equal message emitted twice shows once. A message that arrives
        // while a snackbar is showing is dropped, not queued.
        updateMessage?.let { (message, _) ->
            // Only show snackbar if one isn't already showing
            if (!isSnackbarShowing.value) {
                isSnackbarShowing.value = true
                coroutineScope.launch(
                    block = NewsletterSettingsSnackbarAction(snackbarHostState, message, isSnackbarShowing)
                )
            }
        }
    }

    // Handle update completion
    LaunchedEffect(updateCompleted) {
        // Only the finished group's id is removed, so other pending cards keep their spinners.
        // Removing an id that is not in the set leaves the set unchanged.
        updateCompleted?.let { (newsletterId, _) ->
            // Remove the newsletter ID from the updating set
            updatingNewsletterIds.value = updatingNewsletterIds.value - newsletterId
        }
    }

    // Clear the updating set once newsletters have been reloaded
    LaunchedEffect(newsletters) {
        // Keyed only on the list, so the loading flag is read at the moment the list changes. For
        // example, if ids {"a","b"} are pending, a new non-null list arrives and loading is false,
        // every spinner clears at once, including for "b" if its completion has not been reported
        // yet.
        if (updatingNewsletterIds.value.isNotEmpty() && newsletters != null && newslettersLoading == false) {
            updatingNewsletterIds.value = emptySet()
        }
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            Spacer(modifier = Modifier.size(24.dp))

            Text(
                modifier = Modifier.padding(horizontal = 12.dp),
                text = stringResource(R.string.newsletter_settings),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.h5,
            )
            Text(
                modifier = Modifier.padding(horizontal = 12.dp),
                text = stringResource(R.string.newsletter_settings_desc),
                style = MaterialTheme.typography.caption,
            )

            Spacer(modifier = Modifier.size(24.dp))

            // Show loading indicator only for initial load
            if (newslettersLoading == true && newsletters.isNullOrEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = localCustomColorsScheme.current.orangeColor)
                }
            }
            // Show newsletters list if we have data
            else if (!newsletters.isNullOrEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Pull-to-refresh is attached only to the list. The spinner and empty states
                    // cannot be pulled to refresh.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .pullRefresh(pullToRefreshState),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)
                    ) {
                        // The delegated state property cannot be smart-cast, so the elvis gives a
                        // non-null list even though this branch already knows it is non-empty.
                        val newsletterList = newsletters ?: emptyList()
                        // The arguments are count, key and content type in that order. A null key
                        // means items are identified by position.
                        items(
                            newsletterList.size,
                            null,
                            NewsletterSettingsItemContentType(
                                NewsletterSettingsNullContentType,
                                newsletterList
                            )
                        ) { index ->
                            val newsletter = newsletterList[index]
                            // A null subscribed flag is shown as not subscribed, so the card
                            // offers sign up.
                            val subscribed = newsletter.subscribed ?: false
                            val updating = updatingNewsletterIds.value.contains(newsletter.group_id)
                            // Remembered inside each item, so every row keeps its own handlers
                            // across recompositions and rebuilds them only if the view model
                            // instance changes.
                            val onSubscribe = remember(mainViewModel) { NewsletterSubscribeHandler(mainViewModel, updatingNewsletterIds) }
                            val onUnsubscribe = remember(mainViewModel) { NewsletterUnsubscribeHandler(mainViewModel, updatingNewsletterIds) }
                            val onUpdatingChange = remember { UpdatingIdRemover(updatingNewsletterIds) }
                            // The card receives the group's id through these callbacks, and the
                            // updating flag recomputes from the shared set whenever that set
                            // changes.
                            NewsletterCard(newsletter, subscribed, updating, onSubscribe, onUnsubscribe, onUpdatingChange)
                            Spacer(modifier = Modifier.size(Dp(value = 12f)))
                        }
                    }
                    
                    // Pull-to-refresh indicator
                    PullRefreshIndicator(
                        refreshing = newslettersRefreshing == true,
                        state = pullToRefreshState,
                        modifier = Modifier.align(Alignment.TopCenter)
                    )
                }
            }
            // Show empty state
            else {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = "No newsletters available",
                        style = MaterialTheme.typography.body1
                    )
                }
            }
        }
        
        // Snackbar Host
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter)
        )
    }
    
    // Set up back button handler to navigate back; cleanup when leaving the screen
    DisposableEffect(Unit) {
        // Registered once on entry. The cleanup call's result is returned from the effect, so it
        // runs when the screen leaves composition.
        mainViewModel.setBackHandler {
            navController.popBackStack()
        }
        NewsletterSettingsBackHandlerCleanup(mainViewModel)
    }
}

/**
 * Draws one newsletter group. The membership_plus flag switches the card background, the text
 * colour and the badge, and the button reflects both subscription and pending state.
 */
@Composable
private fun NewsletterCard(
    newsletter: Newsletter,
    isSubscribed: Boolean,
    isUpdating: Boolean,
    onSubscribe: (String) -> Unit,
    onUnsubscribe: (String) -> Unit,
    onToggle: (String) -> Unit
) {
    val isMembersOnly = newsletter.membership_plus
    val backgroundColor = if (isMembersOnly) {
        localCustomColorsScheme.current.backgroundMembersField
    } else {
        MaterialTheme.colors.surface
    }
    val textColor = if (isMembersOnly) {
        Color.White
    } else {
        MaterialTheme.colors.onSurface
    }
    
    // Determine button color and text based on updating state and subscription status
    val buttonColor = when {
        isUpdating -> Color.Gray // Show gray when updating
        isSubscribed -> Color(0xFF393939) // Dark gray when subscribed
        isMembersOnly -> Color(0xFF393939) // Dark gray for membership+ newsletters when not subscribed
        else -> localCustomColorsScheme.current.orangeColor // Default orange
    }
    // The label depends only on isSubscribed. While updating, the button shows a spinner instead
    // of this text.
    val buttonText = if (isSubscribed) {
        stringResource(R.string.unsubscribe)
    } else {
        stringResource(R.string.sign_up)
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(8.dp)
            )
            .border(
                width = 1.dp,
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.12f),
                shape = RoundedCornerShape(8.dp)
            )
            .padding(16.dp)
    ) {
        Column {
            // Members Only Badge
            if (isMembersOnly) {
                Box(
                    modifier = Modifier
                        .background(
                            color = Color.Black,
                            shape = RoundedCornerShape(4.dp)
                        )
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    Text(
                        text = "MEMBERSHIP+",
                        color = Color.White,
                        style = MaterialTheme.typography.overline,
                        fontWeight = FontWeight.Bold
                    )
                }
                Spacer(modifier = Modifier.size(8.dp))
            }

            // Group Title
            Text(
                text = newsletter.group_title,
                color = textColor,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.h6
            )

            Spacer(modifier = Modifier.size(4.dp))

            // Group Subtitle
            Text(
                text = newsletter.group_subtitle,
                color = textColor,
                style = MaterialTheme.typography.body2,
                fontFamily = notosans_extraLight
            )

            Spacer(modifier = Modifier.size(8.dp))

            // Orange horizontal rule
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(localCustomColorsScheme.current.orangeColor.copy(alpha = 0.5f))
            )

            Spacer(modifier = Modifier.size(8.dp))

            // Group Description
            Text(
                text = newsletter.group_description,
                color = textColor,
                style = MaterialTheme.typography.body2,
                fontFamily = notosans_extraLight
            )

            Spacer(modifier = Modifier.size(16.dp))

            // Subscribe/Unsubscribe Button
            Button(
                onClick = { 
                    if (isSubscribed) {
                        // The action is chosen from the isSubscribed value at composition time.
                        // Disabling the button while updating stops a second request for the same
                        // group until the first one finishes.
                        onUnsubscribe(newsletter.group_id)
                    } else {
                        onSubscribe(newsletter.group_id)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isUpdating,
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = buttonColor,
                    contentColor = Color.White
                ),
                shape = RoundedCornerShape(4.dp)
            ) {
                // The small spinner takes the place of the label, so the button keeps its full
                // width while a request is pending.
                if (isUpdating) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = Color.White
                    )
                } else {
                    Text(
                        text = buttonText.uppercase(),
                        style = MaterialTheme.typography.button,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
