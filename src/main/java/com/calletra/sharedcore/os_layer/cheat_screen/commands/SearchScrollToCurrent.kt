/*
 * Animates the list to the item index and offset of the current search result; an empty result
 * list or an out-of-range currentSearchIndex makes the lookup throw.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlin.jvm.internal.Ref

suspend fun searchScrollToCurrent(
    searchResults: Ref.ObjectRef<List<Pair<Int, Int>>>,
    listState: LazyListState,
    currentSearchIndex: MutableIntState
) {
    val index = searchResults.element[currentSearchIndex.intValue].first
    val offset = searchResults.element[currentSearchIndex.intValue].second
    listState.animateScrollToItem(index, offset)
}
