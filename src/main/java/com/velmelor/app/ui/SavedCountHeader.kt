/*
 * Renders the header of the saved-articles list: a title from string resources, a count line and a
 * description. A 28dp spacer is emitted first, then the three texts stack in a Column with small
 * gaps between them.
 */
package com.velmelor.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velmelor.app.R
import com.velmelor.app.ui.theme.localCustomColorsScheme

@Composable
internal fun LazyItemScope.SavedCountHeader(savedCount: Int) {
    Spacer(Modifier.size(28.dp))
    Column {
        Text(
            text = stringResource(id = R.string.saved_articles),
            color = MaterialTheme.colors.onBackground,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.h5
        )
        Spacer(Modifier.size(4.dp))
        // The count is interpolated as is, so 3 becomes "3 saved" and 0 becomes "0 saved".
        Text(
            text = "$savedCount saved",
            color = localCustomColorsScheme.current.orangeColor.copy(alpha = 0.8f),
            style = MaterialTheme.typography.overline
        )
        Spacer(Modifier.size(6.dp))
        // Unlike the title, the description is dimmed to 70% alpha, so the header reads as title,
        // count, then secondary detail.
        Text(
            text = stringResource(id = R.string.saved_articles_desc),
            color = MaterialTheme.colors.onBackground.copy(alpha = 0.7f),
            style = MaterialTheme.typography.caption
        )
    }
}
