/*
 * Sends the current topic selection to the view model when disposed.
 */
package com.velmelor.app.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import com.velmelor.app.data.model.Topic
import com.velmelor.app.viewmodel.MainViewModel

// Saves the selected topics when the picker leaves the composition
class OnBoardingTopicsPickerSelectionSaver(private val selectedTopics: MutableState<Set<Topic>>,
                       private val editorialSlug: String?,
                       private val mainViewModel: MainViewModel) : DisposableEffectResult {
    override fun dispose() {
        val selectedTopicList = selectedTopics.value
        if (editorialSlug != null) {
            // The state is read at dispose time, so the latest selection is sent. A null slug
            // saves nothing, and the list order follows the set's iteration order.
            mainViewModel.setTopics(selectedTopicList.toList(), editorialSlug)
        }
    }
}
