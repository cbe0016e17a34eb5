/*
 * Draws a pill-shaped chip with a rounded orange outline that is filled orange when selected and
 * left transparent otherwise, showing a bold caption label with an optional small spinner in front
 * of it. The label and spinner colors swap with the selection state so they stay readable on
 * either background. Clicks reach onClick only while enabled is true; the chip still draws
 * normally when disabled.
 */
package com.velmelor.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velmelor.app.ui.theme.LocalCustomColorsScheme
import com.velmelor.app.ui.theme.notosans

@Composable
fun CommentSortChip(
    text: String,
    selected: Boolean,
    showProgress: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    // An unselected chip has no fill and shows only its border, which is why its contents switch
    // to the orange color below.
    val bg = if (selected) LocalCustomColorsScheme.current.orangeColor else Color.Transparent
    // Modifier order matters: clipping before background and clickable keeps both the fill and the
    // ripple inside the rounded corners, and clickable before padding makes the padded area part
    // of the touch target.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(bg)
            .border(
                width = 1.dp,
                LocalCustomColorsScheme.current.orangeColor,
                RoundedCornerShape(16.dp)
            )
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 8dp spacedBy gap only appears when the spinner is present, since a lone label has no
        // sibling to space from.
        if (showProgress) {
            CircularProgressIndicator(
                modifier = Modifier.size(14.dp),
                strokeWidth = 2.dp,
                color = if (selected) {
                    LocalCustomColorsScheme.current.textColor
                } else {
                    LocalCustomColorsScheme.current.orangeColor
                }
            )
        }
        // Text follows the same color rule as the spinner, so both flip together when selection
        // changes.
        Text(
            text,
            style = MaterialTheme.typography.caption,
            color = if (selected) {
                LocalCustomColorsScheme.current.textColor
            } else {
                LocalCustomColorsScheme.current.orangeColor
            },
            fontWeight = FontWeight.ExtraBold,
            fontFamily = notosans
        )
    }
}
