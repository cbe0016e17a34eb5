/*
 * Merges each emitted topic list into the selected-topics state, adding only non-null opted-in
 * topics and never removing earlier selections.
 */
package com.velmelor.app.ui

import androidx.compose.runtime.MutableState
import com.velmelor.app.data.model.Topic
import kotlinx.coroutines.flow.FlowCollector

internal class TopicsSelectionCollector(
    private val selectedTopics: MutableState<Set<Topic>>,
) : FlowCollector<List<Topic?>?> {
    override suspend fun emit(value: List<Topic?>?) {
        val mutableSet = selectedTopics.value.toMutableSet()
        // A null list still reassigns an unchanged copy of the set.
        if (value != null) mutableSet.addAll(value.filterNotNull().filter { it.optIn && !selectedTopics.value.contains(
            it
        ) })

        selectedTopics.value = mutableSet
    }
}
