/*
 * Shows a modal bottom sheet where the user searches and browses topics from a MainViewModel.
 * UserSettings owns the sheet's visibility and search text, and reads the model's topic list and
 * loading flag. It either passes them to TopicsPicker or, when there are no topics and nothing is
 * loading, shows a failure snackbar. TopicsPicker draws a spinner or a lazy list and rebuilds its
 * selected set whenever the topic list changes. Closing the sheet reports null to onDismiss, while
 * submitting a search reports the query text.
 */
package com.velmelor.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SearchBar
import androidx.compose.material3.SearchBarDefaults
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.velmelor.app.data.model.Topic
import com.velmelor.app.ui.theme.LocalCustomColorsScheme
import com.velmelor.app.viewmodel.MainViewModel
import java.util.Collections
import kotlinx.coroutines.launch

@Composable
fun UserSettings(
    model: MainViewModel,
    snackbarHostState: SnackbarHostState,
    onDismiss: (String?) -> Unit,
) {
    // The sheet is hidden locally before onDismiss is called, so it leaves composition even if the
    // caller keeps composing UserSettings.
    var show by remember { mutableStateOf(true) }

    // Remembered across recompositions only, so the query starts empty each time UserSettings
    // enters composition.
    var searchText by remember { mutableStateOf("") }

    if (show) {
        ModalBottomSheet(
            onDismissRequest = {
                show = false
                onDismiss(null)
            },
            dragHandle = {
                SheetHeader(
                    title = LocalI18n.current.tr("user_settings.title"),
                    onDismiss = {
                        show = false
                        onDismiss(null)
                    },
                )
            },
        ) {
            // Kept as a State rather than delegated so TopicsPicker can read it lazily and observe
            // it through snapshotFlow.
            val topics = model.topics.collectAsStateWithLifecycle()
            val loading by model.topicsLoading.collectAsStateWithLifecycle()
            Column(modifier = Modifier.fillMaxSize()) {
                // Active is fixed at true and onActiveChange ignores requests, so the bar never
                // collapses; its own content slot is empty and results are drawn by TopicsPicker
                // below it.
                SearchBar(
                    onSearch = {
                        show = false
                        onDismiss(it)
                    },
                    query = searchText,
                    onQueryChange = {
                        searchText = it
                    },
                    active = true,
                    onActiveChange = {},
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                    leadingIcon = {
                        Icon(
                            Icons.Rounded.Search,
                            contentDescription =
                                LocalI18n.current.tr(
                                    "accessibility.topics_search",
                                ),
                            tint = LocalColorScheme.current.onBackgroundColor,
                        )
                    },
                    trailingIcon = {
                        if (searchText.isNotEmpty()) {
                            // Clearing resets the query, which also removes this button because it
                            // shows only for non-empty text.
                            IconButton(onClick = { searchText = "" }) {
                                Icon(
                                    Icons.Rounded.Close,
                                    contentDescription =
                                        LocalI18n.current.tr(
                                            "accessibility.clear_text",
                                        ),
                                )
                            }
                        }
                    },
                    colors =
                        SearchBarDefaults.colors(
                            dividerColor = LocalColorScheme.current.darkGrayColor,
                            containerColor = LocalColorScheme.current.primaryColorDark,
                        ),
                ) { }

                // Null topics while loading still go to TopicsPicker, which shows the spinner;
                // only null topics with loading false reach the failure branch.
                if (topics.value != null || loading) {
                    TopicsPicker(
                        topics,
                        model,
                        searchText,
                    )
                } else {
                    // weight(1f) lets the box take the Column height left under the search bar.
                    Box(
                        Modifier
                            .weight(1f)
                            .fillMaxSize(),
                    ) {
                        // Strings are resolved here because LocalI18n.current can only be read
                        // during composition, not inside the effect's coroutine.
                        val snackbarMessage = LocalI18n.current.tr("topics.failed")
                        val retry = LocalI18n.current.tr("home.retry")
                        // Runs when this box enters composition, and again if loading changes
                        // while the box is still shown.
                        LaunchedEffect(loading) {
                            // showSnackbar suspends until the snackbar is dismissed; the child
                            // coroutine is cancelled with the effect when this branch leaves
                            // composition.
                            launch {
                                snackbarHostState.showSnackbar(
                                    snackbarMessage,
                                    actionLabel = retry,
                                    duration = SnackbarDuration.Long,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun TopicsPicker(
    topics: State<List<Topic>?>,
    model: MainViewModel,
    query: String,
) {
    // Starts empty and is replaced, not mutated, by the effect at the end of this function.
    var selectedTopics by remember { mutableStateOf(Collections.unmodifiableSet(setOf<Topic>())) }
    // Null topics here mean loading is still in progress, given the check in UserSettings.
    if (topics.value == null) {
        Box(
            modifier =
                Modifier
                    .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // align centers the spinner even though the box's default alignment is TopStart.
            CircularProgressIndicator(
                color = LocalCustomColorsScheme.current.orangeColor,
                modifier =
                    Modifier
                        .align(Alignment.Center),
            )
        }
    } else {
        LazyColumn(
            Modifier
                .fillMaxSize()
                .padding(12.dp),
        ) {
            // The count falls back to 0 only if topics.value is null at the moment the list builds
            // its items.
            items(
                topics.value?.size ?: 0,
                itemContent = topicRowContent(topics, query, model, selectedTopics),
            )
        }
    }

    // Keep the selection in sync with the loaded topics.
    LaunchedEffect(topics) {
        // snapshotFlow emits the current list and each later change, and collect recomputes the
        // selection from it.
        snapshotFlow { topics.value }.collect {
            // For example, three topics with two marked isSelected give a set of those two; a null
            // list gives an empty set.
            selectedTopics = it?.filter { topic -> topic.isSelected }?.toSet() ?: setOf()
        }
    }
}
