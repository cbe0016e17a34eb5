/*
 * Renders the current error message as dimmed body text in a lazy list item.
 */
package com.velmelor.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ErrorText(error: State<String?>) {
    // Null becomes an empty string, so the Text and its 8dp top padding stay in the list rather
    // than disappearing.
    Text(
        text = error.value ?: "",
        modifier = Modifier.padding(top = 8.dp),
        color = MaterialTheme.colors.onBackground.copy(alpha = 0.7f),
        style = MaterialTheme.typography.body1
    )
}
