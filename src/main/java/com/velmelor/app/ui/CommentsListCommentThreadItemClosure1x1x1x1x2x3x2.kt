package com.velmelor.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Dropdown item content that shows a comment's full timestamp.
internal class CommentsListCommentThreadItemClosure1x1x1x1x2x3x2(
    private val fullTimestamp: String,
    private val commentTextColor: Color
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(text = fullTimestamp, color = commentTextColor, style = MaterialTheme.typography.caption)
    }
}
