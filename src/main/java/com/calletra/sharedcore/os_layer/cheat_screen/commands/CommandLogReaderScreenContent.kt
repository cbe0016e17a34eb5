/*
 * Shows a log list with an inline search bar and runs the text search over the loaded log entries.
 * The instance keeps no Compose state of its own; it reads and writes the state objects handed to
 * its constructor (bar visibility, query, current match index and list position). Typing calls
 * onQueryChanged, which rebuilds the list of matches as pairs of row index and character offset,
 * then launches a scroll to the current match. The next button steps that index cyclically and
 * scrolls again.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * searchResults is a plain list that onQueryChanged replaces, so after the first edit this
 * instance works on its own list and the list passed in by the caller is no longer updated.
 */
@Suppress("TooManyFunctions")
internal class CommandLogReaderScreenContent(
    private val interactionSource: MutableInteractionSource,
    private val showSearchBar: MutableState<Boolean>,
    private val listState: LazyListState,
    private var searchResults: MutableList<Pair<Int, Int>>,
    private val owner: CommandLogReaderAndroidImpl,
    private val query: MutableState<String>,
    private val currentSearchIndex: MutableIntState,
    private val logs: SnapshotStateList<R89LogUtil.LogEntry>,
    private val coroutineScope: CoroutineScope
) {

    /**
     * Called like a composable function, taking the padding supplied by the surrounding scaffold.
     */
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        Box {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null
                    ) {
                        showSearchBar.value = false // Hide search bar when clicking outside of it
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Collapsing the row to zero height and full transparency keeps it in the layout
                // tree instead of removing it.
                val searchBarModifier = if (showSearchBar.value) {
                    // If the search bar is visible, leave its size and opacity unchanged
                    Modifier
                } else {
                    // If the search bar is not visible, set its height to 0.dp and make it fully transparent
                    Modifier
                        .height(0.dp)
                        .alpha(0f)
                }

                Row(
                    modifier = searchBarModifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // SearchFieldWithIndex is resolved with owner as receiver.
                    with(owner) {
                        SearchFieldWithIndex(
                            query = query.value,
                            onQueryChange = { onQueryChanged(it) },
                            currentIndex = currentSearchIndex.intValue,
                            totalMatches = searchResults.size,
                            modifier = Modifier.weight(6f)
                        )
                    }
                    // The weights 6 and 1 give the search field six sevenths of the row width and
                    // the button the rest.
                    IconButton(
                        onClick = { onNextClick() },
                        content = nextMatchIcon,
                        modifier = Modifier.weight(1f)
                    )
                }

                LazyColumn(
                    state = listState,
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Each row gets the query state object rather than its current text, so reads
                    // of it inside the row follow later query changes.
                    items(logs) { logEntry ->
                        LogEntryRow(logEntry, query)
                    }
                }

            }
            // The search icon appears only while the bar is hidden, and clicking it shows the bar.
            if (!showSearchBar.value) {
                IconButton(
                    onClick = { showSearchBar.value = true },
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 2.dp, end = 46.dp),
                    content = searchIcon
                )
            }
        }
    }

    /**
     * Every query change starts a fresh search and resets the current match to the first one.
     */
    private fun onQueryChanged(newQuery: String) {
        searchResults = mutableListOf()
        currentSearchIndex.intValue = 0
        query.value = newQuery
        // Queries shorter than two characters leave the match list empty and do not scroll.
        if (query.value.length >= 2) {
            logs.forEachIndexed { index, logEntry ->
                val logString = "${logEntry.tag} ${logEntry.message}"
                if (logString.contains(query.value, ignoreCase = true)) {
                    // The search restarts one character after the last hit, so overlapping hits
                    // all count: for tag "T" and message "aaa", the text is "T aaa" and the query
                    // "aa" gives offsets 2 and 3. Offsets count from the start of the combined
                    // tag-and-message text.
                    var startIndex = logString.indexOf(query.value, ignoreCase = true)
                    while (startIndex >= 0) {
                        searchResults.add(index to startIndex) // Add log entry index and match start index
                        startIndex =
                            logString.indexOf(query.value, startIndex + 1, ignoreCase = true)
                    }
                }
            }
            // The scroll is launched on coroutineScope because it runs inside the text-change
            // callback.
            coroutineScope.launch {
                scrollToSearchResult(
                    searchResults,
                    listState,
                    currentSearchIndex
                )
            }
        } else {
            mutableListOf<Pair<Int, Int>>()
        }
    }

    private fun onNextClick() {
        // With no matches the button does nothing, which also avoids the modulo by zero below.
        if (searchResults.isNotEmpty()) {
            // Wraps back to the first match: with 3 matches, index 2 becomes (2 + 1) % 3 = 0.
            currentSearchIndex.intValue = (currentSearchIndex.intValue + 1) % searchResults.size
            coroutineScope.launch {
                scrollToSearchResult(
                    searchResults,
                    listState,
                    currentSearchIndex
                )
            }
        }
    }
}
