package com.velmelor.app.ui

import androidx.compose.runtime.MutableState

import com.velmelor.app.data.model.Topic

import kotlinx.coroutines.flow.FlowCollector

// Adds every opted-in topic from the emitted list to the current selection
internal class OnBoardingTopicsPickerOptInCollector(private val selectedTopics: MutableState<Set<Topic>>) : FlowCollector<List<Topic>?> {
    override suspend fun emit(value: List<Topic>?) {
        val topics = LinkedHashSet<Topic>(selectedTopics.value);
        value?.forEach { topic -> if(topic.optIn && !selectedTopics.value.contains(topic)){ topics.add(topic) } }
        selectedTopics.value = topics;
    }
}
