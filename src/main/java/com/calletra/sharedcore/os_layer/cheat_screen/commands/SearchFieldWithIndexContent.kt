/*
 * Renders a small gray trailing label for a search field, showing the current match position when
 * there are results, "0" when a query of three or more characters found nothing, and nothing
 * otherwise.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.commands

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Content of the search field showing the current result position,
 * or "0" when a query longer than two characters has no results.
 */
private class SearchFieldWithIndexContent(
    private val totalResults: Int,
    private val resultIndex: Int,
    private val query: String,
) : @Composable () -> Unit {
    /**
     * Being a composable function type, an instance can be passed wherever a composable slot
     * lambda is expected.
     */
    @Composable
    override fun invoke() {
        // resultIndex is treated as zero-based: index 0 of 5 results displays "1/5".
        if (totalResults > 0) {
            Text(
                text = "${resultIndex + 1}/$totalResults",
                color = Color.Gray,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(end = 4.dp)
            )
        } else if (totalResults == 0 && query.length > 2) {
            // Queries of one or two characters with no results draw nothing.
            Text(
                text = "0",
                color = Color.Gray,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.padding(end = 4.dp)
            )
        }
    }
}
