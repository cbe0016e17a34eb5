/*
 * Lays out the load-more label as a centered row, with a 16dp spinner placed before it while the
 * loading flag is true. The flag is passed as a State and read inside the composable, so a change
 * to it recomposes this content. It is an extension on RowScope, so callers can only place it
 * inside another Row's content, such as a button's.
 */
package com.velmelor.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velmelor.app.R
import com.velmelor.app.ui.theme.LocalCustomColorsScheme

/** Content of the "load more comments" button, with a spinner while loading. */
@Composable
internal fun RowScope.LoadMoreCommentsContent(commentsLoadingMore: State<Boolean>) {
    Row(
        modifier = Modifier.padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Reading value here, not in the caller, keeps the recomposition on a flag change limited
        // to this content.
        if (commentsLoadingMore.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp,
                color = LocalCustomColorsScheme.current.textColor
            )
            // The spacer is added only with the spinner, so the label sits centered by itself when
            // nothing is loading.
            Spacer(Modifier.size(10.dp))
        }
        Text(
            text = stringResource(R.string.load_more_comments),
            color = LocalCustomColorsScheme.current.textColor,
            fontWeight = FontWeight.ExtraBold
        )
    }
}
