/*
 * Draws one topic row of the picker: a name, a spacer and a switch showing whether a topic with
 * the same id is in the shared selection. Each toggle rebuilds the selection, writes it to the
 * state, and sends it to the view model at once when a slug is known.
 */
package com.velmelor.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.velmelor.app.data.model.Topic
import com.velmelor.app.viewmodel.MainViewModel

import java.util.LinkedList

internal class OnBoardingTopicsPickerTopicRow(private val topics: State<List<Topic>?>,
                       private val selectedTopics: MutableState<Set<Topic>>,
                       private val editorialSlug: String?,
                       private val mainViewModel: MainViewModel) {
    /**
     * Declared as an extension on LazyItemScope, so it can be called as row(index) inside an items
     * block.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int, )
    {
        // A null list draws nothing; an index past its end throws.
        val topic = topics.value?.get(index)
        if (topic != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start)
            {
                // Topics are matched by id, not equality, so a topic with an equal id from another
                // list still counts as selected.
                val checked = selectedTopics.value.find { it.id == topic.id } != null

                Text(text = topic.name)
                Spacer(Modifier.weight(1f, true))
                // The new switch value x is not read.
                Switch(
                    checked = checked,
                    onCheckedChange = { x ->
                        // Toggle the topic's membership based on the current selection, matched by id
                        val newTopics = LinkedList(selectedTopics.value)
                        val prevTopic = selectedTopics.value.find { it.id == topic.id }
                        if (prevTopic != null) {
                            // Removes the stored instance, which may be a different object from
                            // topic with the same id.
                            newTopics.remove(prevTopic)
                        } else {
                            newTopics.add(topic)
                        }
                        selectedTopics.value = newTopics.toHashSet()

                        if (editorialSlug != null) {
                            // Sends the LinkedList in insertion order, while the state holds an
                            // unordered HashSet copy; a null slug sends nothing.
                            mainViewModel.setTopics(newTopics, editorialSlug)
                        }
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = MaterialTheme.colors.primary,
                        checkedTrackColor = MaterialTheme.colors.primary,
                        uncheckedThumbColor = Color.LightGray,
                        uncheckedTrackColor = Color.LightGray
                    ))
            }
            // Each drawn row ends with a divider.
            Divider()
        }
    }
}
