package com.velmelor.app.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velmelor.app.R
import com.velmelor.app.data.model.Topic
import com.velmelor.app.ui.theme.LocalCustomColorsScheme
import com.velmelor.app.viewmodel.MainViewModel

internal class TopicRowContent(
    private val topics: State<List<Topic>?>,
    private val editorialSlug: String?,
    private val mainViewModel: MainViewModel,
    private val selectedTopics: MutableState<Set<Topic>>,
) {
    @Composable
    operator fun invoke(
        modifier: LazyItemScope,
        index: Int,
    ) {
        val topic = topics.value?.get(index)
        // The first item is preceded by a row that toggles all topics at once
        if (index == 0) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth().padding(vertical = (6).dp),
            ) {
                Text(
                    text = stringResource(
                        if (selectedTopics.value.isEmpty()) R.string.activate_all else R.string.deactivate_all
                    )
                )
                Spacer(
                    modifier = Modifier.weight(1f)
                )
                Switch(
                    checked = selectedTopics.value.isNotEmpty(),
                    onCheckedChange = {
                        val newTopics: Collection<Topic> =
                            if (selectedTopics.value.isNotEmpty()) {
                                emptySet()
                            } else {
                                topics.value ?: emptySet()
                            }
                        selectedTopics.value =
                            newTopics.toHashSet()
                        if (editorialSlug != null) {
                            mainViewModel.setTopics(
                                newTopics.toList(),
                                editorialSlug
                            )
                        }
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = (LocalCustomColorsScheme.current).orangeColor,
                        checkedTrackColor = (LocalCustomColorsScheme.current).orangeColor,
                        uncheckedThumbColor = Color.LightGray,
                        uncheckedTrackColor = Color.LightGray,
                    ),
                )
            }
            Divider()
        }
        if (topic != null) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth().padding(vertical = (6).dp),
            ) {
                Text(
                    topic.name
                )
                Spacer(
                    modifier = Modifier.weight(1f)
                )
                Switch(
                    checked = selectedTopics.value.find {
                        topic.id == it.id
                    } != null,
                    onCheckedChange = {
                        val selectedSet =
                            selectedTopics.value.toMutableSet()
                        if (selectedTopics.value.find { topic.id == it.id } != null) {
                            selectedSet.remove(topic)
                        } else {
                            selectedSet.add(topic)
                        }
                        selectedTopics.value =
                            selectedSet
                        if (editorialSlug != null) {
                            mainViewModel.setTopics(
                                selectedSet.toList(),
                                editorialSlug
                            )
                        }
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = (LocalCustomColorsScheme.current).orangeColor,
                        checkedTrackColor = (LocalCustomColorsScheme.current).orangeColor,
                        uncheckedThumbColor = Color.LightGray,
                        uncheckedTrackColor = Color.LightGray,
                    ),
                )
            }
            Divider()
        }
    }
}
