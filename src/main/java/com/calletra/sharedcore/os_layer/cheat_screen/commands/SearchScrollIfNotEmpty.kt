/*
 * Animates the list to the current search hit, where each result pairs an item index with a scroll
 * offset; it does nothing while there are no results, and currentSearchIndex must lie within the
 * list.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlin.jvm.internal.Ref

suspend fun searchScrollIfNotEmpty(
    searchResults: Ref.ObjectRef<List<Pair<Int, Int>>>,
    listState: LazyListState,
    currentSearchIndex: MutableIntState
) {
    if (searchResults.element.isNotEmpty()) {
        val index = searchResults.element[currentSearchIndex.intValue].first
        val offset = searchResults.element[currentSearchIndex.intValue].second
        listState.animateScrollToItem(index, offset)
    }
}
