/*
 * Supplies the footer item of the saved-articles list: a centered outlined button that asks the
 * view model for more saved articles. The loading flag is read as Compose state, so the button
 * recomposes whenever it changes. While the flag is true, the button is disabled and shows a small
 * spinner with "Loading...". Otherwise it reads "Load more".
 */
package com.velmelor.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velmelor.app.ui.theme.LocalCustomColorsScheme
import com.velmelor.app.viewmodel.MainViewModel

internal fun SavedArticlesLoadMoreItem(
    mainViewModel: MainViewModel,
    loadingMore: State<Boolean>
): @Composable LazyItemScope.() -> Unit = {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Disabling the button while the flag is true stops further taps from calling
        // fetchSavedArticles again until loading ends.
        OutlinedButton(
            onClick = { mainViewModel.fetchSavedArticles(false, true) },
            enabled = loadingMore.value != true,
            shape = RoundedCornerShape(18.dp)
        ) {
            RowLoadMoreContent(loadingMore)
        }
    }
}

@Composable
private fun RowScope.RowLoadMoreContent(loadingMore: State<Boolean>) {
    // The spinner and gap are added only while loading, ahead of the label in the button's row.
    if (loadingMore.value == true) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            strokeWidth = 2.dp,
            color = LocalCustomColorsScheme.current.orangeColor
        )
        Spacer(modifier = Modifier.size(8.dp))
    }
    Text(if (loadingMore.value == true) "Loading..." else "Load more")
}
