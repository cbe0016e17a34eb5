/*
 * Provides a cheat-screen command that registers a nested navigation graph under the route "Log
 * Reader" and shows a Compose screen listing the entries returned by R89LogUtil.getAllLogs().
 * getNavigation must run before execute, because it stores the NavController that execute
 * navigates with; until then execute does nothing. The screen keeps the full log list and a
 * separate match list; each edit of the search field rebuilds the matches with a case-insensitive
 * search over tag and message, and the LazyColumn shows the matches whenever the filter is
 * non-empty. The Top, Next and Bottom buttons either jump to the ends of the full list or step a
 * wrapping index through the matches, and Auto toggles a continuous scroll.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.gestures.stopScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.navigation
import com.calletra.sharedcore.domain_layer.cheat_screen.commands.CommandLogReader
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.os_layer.cheat_screen.AndroidCheatScreenCommand
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenTopBar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CommandLogReaderAndroidImpl : CommandLogReader(), AndroidCheatScreenCommand {

    /**
     * Assigned only in getNavigation, so it stays null, and execute stays a no-op, until the graph
     * has been built.
     */
    override var navController: NavController? = null
        private set
    override val commandName: String
        get() = "Log Reader"

    /**
     * Navigates to the route equal to commandName, which is the route under which getNavigation
     * registers the nested graph.
     */
    override fun execute() {

        navController?.navigate(commandName)
    }

    /**
     * Stores the controller for execute, then adds a nested graph whose route is commandName and
     * whose start destination is the enum name, so navigating to "Log Reader" opens
     * CommandLogReaderScreen.
     */
    override fun getNavigation(builder: NavGraphBuilder, navController: NavController, onCloseListener: () -> Unit) {

        this.navController = navController

        builder.navigation(
            startDestination = LogReaderNavigation.COMMAND_LOG_READER.name,
            route = commandName,
        ) {

            composable(LogReaderNavigation.COMMAND_LOG_READER.name) {
                CommandLogReaderScreen(
                    onBackPressed = { navController.popBackStack("CheatScreenCommandSelect", false) },
                    onCloseListener = onCloseListener
                )
            }
        }
    }

    /**
     * The enum constant's name is used as the destination route string inside the nested graph.
     */
    enum class LogReaderNavigation {

        COMMAND_LOG_READER
    }

    @Composable
    private fun CommandLogReaderScreen(onBackPressed: () -> Unit, onCloseListener: () -> Unit) {

        val scope = rememberCoroutineScope()
        // Snapshot list, so appending entries recomposes the LazyColumn and changes logs.size,
        // which restarts the scroll effect below.
        val logs = remember { mutableStateListOf<R89LogUtil.LogEntry>() }
        val filter = remember { mutableStateOf("") }
        // Position within matches, which is also the LazyColumn item index while a filter is
        // active, because only matches are shown then.
        val matchIndex = remember { mutableIntStateOf(0) }
        val listState = rememberLazyListState()
        // A plain list rather than snapshot state; its new contents reach the screen because
        // filter.value is changed in the same callback that rebuilds it.
        var matches = remember { mutableListOf<R89LogUtil.LogEntry>() }
        
        // Read on each pass of the Auto scroll loop, so setting it to false ends the loop.
        val autoScroll = remember { mutableStateOf(false) }

        val interactionSource = remember { MutableInteractionSource() }

        // Keyed on Unit, so the logs are loaded once when the screen first enters composition, not
        // on every recomposition.
        LaunchedEffect(Unit) { logs.addAll(R89LogUtil.getAllLogs()) }

        // Keyed on the list size, so the initial load also scrolls to the last entry; an empty
        // list is skipped to avoid scrolling to index -1.
        LaunchedEffect(key1 = logs.size) {
            if (logs.isNotEmpty()) {
                // Scroll to the latest log entry whenever the list size changes
                listState.animateScrollToItem(logs.size - 1)
            }
        }

        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = { CheatScreenTopBar(commandName, onBackPressed, onCloseListener) }
        ) { paddingValues ->

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(vertical = 16.dp, horizontal = 16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // Every keystroke clears and rescans all logs, so the cost of each edit grows with
                // the number of entries.
                SearchFieldWithIndex(
                    query = filter.value,
                    onQueryChange = { newFilter ->

                        filter.value = newFilter

                        matches.clear()

                        // Perform a new search
                        logs.forEach { entry ->

                            val tag = entry.tag.removePrefix("R89_")
                            // Only the tag has the "R89_" prefix removed, so typing that prefix
                            // matches it only if it also appears in the message.
                            val message = entry.message

                            // An empty filter matches every entry, but then the LazyColumn shows
                            // logs and ignores matches.
                            val matchTag = tag.contains(newFilter, ignoreCase = true)
                            val matchMessage = message.contains(newFilter, ignoreCase = true)

                            if (matchTag || matchMessage) {
                                matches.add(entry)
                            }
                        }

                        // Update match indexes
                        matchIndex.intValue = 0
                        if (newFilter.isNotEmpty()) {
                            // Scroll to the first match if filter is not empty
                            scope.launch {

                                // Index 0 is the first match, because the LazyColumn switches to
                                // the matches list as soon as the filter is non-empty.
                                if (matches.isNotEmpty()) {
                                    listState.animateScrollToItem(0)
                                }
                            }
                        }
                    },
                    index = matchIndex.intValue,
                    count = matches.size
                )

                Spacer(modifier = Modifier.height(8.dp))

                LazyColumn(
                    state = listState,
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(bottom = 16.dp)
                ) {

                    // Chooses which list backs the LazyColumn; the matchIndex-based scrolls below
                    // depend on matches being the one shown while filtering.
                    if (filter.value.isEmpty()) {
                        items(logs) { Text(text = it.fullLog) }
                    } else {
                        items(matches) { Text(text = it.fullLog) }
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {

                    // "Jump to Top" Button
                    Button(
                        onClick = {

                            if (filter.value.isEmpty()) {

                                // With no filter, Top simply scrolls to the first log entry.
                                scope.launch { listState.animateScrollToItem(0) }
                            } else {

                                // With a filter, Top steps backward through the matches and wraps
                                // around. Adding count before the remainder keeps the result
                                // non-negative, because Kotlin's % takes the sign of the dividend.
                                // Example: count 5 and index 0 give previousIndex -1, and (-1 + 5)
                                // % 5 = 4, the last match.
                                val previousIndex = matchIndex.intValue - 1
                                val count = matches.size
                                matchIndex.intValue = if (count > 0) {
                                    (previousIndex + count) % count
                                } else {
                                    // With no matches the index is reset to 0 rather than divided
                                    // by zero.
                                    0
                                }

                                if (matchIndex.intValue >= 0) {
                                    scope.launch {
                                        listState.animateScrollToItem(
                                            matchIndex.intValue
                                        )
                                    }
                                }
                            }
                        },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.tertiary
                        ),
                        shape = RoundedCornerShape(12.dp),
                        modifier = Modifier.weight(1f)
                    ) {
                        Text(text = "Top", textAlign = TextAlign.Center)
                    }

                    Button(
                        onClick = {

                            if (filter.value.isEmpty()) {

                                // The guard prevents scrolling to index -1 when no logs have been
                                // loaded.
                                if (logs.isNotEmpty()) scope.launch { listState.animateScrollToItem(logs.size - 1) }
                            } else {

                                // Steps forward with wrap-around. coerceAtLeast(1) turns a zero
                                // match count into 1, so the remainder never divides by zero and
                                // the index stays 0. Example: 3 matches and index 2 give (2 + 1) %
                                // 3 = 0.
                                matchIndex.intValue = (matchIndex.intValue + 1) % matches.size.coerceAtLeast(1)
                                scope.launch { listState.animateScrollToItem(matchIndex.intValue) }
                            }
                        },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.tertiary
                        ),
                        shape = RoundedCornerShape(12.dp),
                        modifier = Modifier.weight(1f)
                    ) {
                        Text(text = "Next", textAlign = TextAlign.Center)
                    }

                    // Toggles the Auto mode; the new value decides whether a scroll loop is
                    // started or the current scroll is stopped.
                    Button(
                        onClick = {

                            autoScroll.value = !autoScroll.value

                            if (autoScroll.value) {

                                scope.launch {

                                    // Scrolls 3 pixels after each 10 ms delay, roughly 300 pixels
                                    // per second at most, until autoScroll becomes false. Each tap
                                    // that switches the mode on launches a new loop.
                                    while (autoScroll.value) {

                                        delay(10)
                                        listState.scrollBy(3f)
                                    }
                                }
                            } else {

                                scope.launch {
                                    // Cancels any scroll in progress on the list; the loop itself
                                    // exits when it next checks autoScroll.
                                    listState.stopScroll()
                                }
                            }
                        },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.tertiary
                        ),
                        shape = RoundedCornerShape(12.dp),
                        modifier = Modifier.weight(1f),
                        interactionSource = interactionSource
                    ) {
                        Text(text = "Auto", textAlign = TextAlign.Center)
                    }

                    // "Jump to Bottom" Button
                    Button(
                        onClick = {

                            if (filter.value.isEmpty()) {

                                if (logs.isNotEmpty()) scope.launch { listState.animateScrollToItem(logs.size - 1) }
                            } else {

                                // With a filter, Bottom steps forward exactly like Next. Example:
                                // 4 matches and index 3 give nextIndex 4, and 4 % 4 = 0, wrapping
                                // to the first match.
                                val nextIndex = matchIndex.intValue + 1
                                val count = matches.size
                                matchIndex.intValue = if (count > 0) {
                                    nextIndex % count
                                } else {
                                    0
                                }

                                if (matchIndex.intValue >= 0) {
                                    scope.launch { listState.animateScrollToItem(matchIndex.intValue) }
                                }
                            }
                        },
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.tertiary
                        ),
                        shape = RoundedCornerShape(12.dp),
                        modifier = Modifier.weight(1f)
                    ) {
                        Text(text = "Bottom", textAlign = TextAlign.Center)
                    }
                }
            }
        }
    }

    /**
     * A single-line search field that also shows the current match position over the match count
     * while a query is typed.
     */
    @Composable
    fun SearchFieldWithIndex(
        query: String,
        onQueryChange: (String) -> Unit,
        index: Int,
        count: Int,
        modifier: Modifier = Modifier
    ) {
        TextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = modifier,
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            colors = TextFieldDefaults.colors(
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            ),
            trailingIcon = {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(end = 8.dp)
                ) {

                    // The counter is hidden while the query is empty, which is when the full log
                    // list is shown instead of the matches.
                    if (query.isNotEmpty()) {
                        // Shows the 1-based position, or 0 when there are no matches. Example:
                        // index 1 with count 4 gives "2/4", and count 0 gives "0/0".
                        Text(
                            text = "${count.takeUnless { it == 0 }?.let { index + 1 } ?: 0}/$count",
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(end = 8.dp)
                        )
                    }
                }
            }
        )
    }
}
