/*
 * Builds the per-index row content for a lazy list of saved articles, along with the row
 * composable itself. The returned lambda picks the article at the given index and wires two
 * actions into SavedArticleRow. Opening goes through OpenArticleAction. Deleting asks the view
 * model to remove the article by its id as a string. The result comes back through a callback, and
 * only a true result shows a confirmation snackbar.
 */
package com.velmelor.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.velmelor.app.data.model.SavedArticle
import com.velmelor.app.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velmelor.app.ui.theme.localCustomColorsScheme

/**
 * The index comes from the lazy list and must lie within items, since it is read directly with no
 * bounds check.
 */
fun SavedArticleItemContent(
    items: List<SavedArticle>,
    navController: NavHostController,
    mainViewModel: MainViewModel,
    coroutineScope: CoroutineScope,
    snackbarHostState: SnackbarHostState
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    SavedArticleRow(
        article = item,
        onOpen = OpenArticleAction(item, navController),
        onDelete = {
            mainViewModel.removeSavedArticle(item.id.toString()) { removed ->
                if (removed) {
                    // The removal callback is not a coroutine while showSnackbar suspends, so the
                    // snackbar is launched in the caller's scope; a false result shows nothing.
                    coroutineScope.launch {
                        snackbarHostState.showSnackbar("Article removed")
                    }
                }
            }
        }
    )
}

@Composable
internal fun SavedArticleRow(
    article: SavedArticle,
    onOpen: () -> Unit,
    onDelete: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpen),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 gives the text column all the width the delete button leaves, which keeps the
        // button at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            // The tag line and its spacer appear only for a non-null, non-blank tag, which is
            // shown in upper case.
            article.tag?.takeIf { it.isNotBlank() }?.let { tag ->
                Text(
                    text = tag.uppercase(),
                    color = localCustomColorsScheme.current.orangeColor,
                    style = MaterialTheme.typography.overline
                )
                Spacer(Modifier.size(4.dp))
            }
            Text(
                text = article.title,
                color = MaterialTheme.colors.onBackground,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.subtitle1
            )
        }
        IconButton(onClick = onDelete) {
            Icon(
                imageVector = Icons.Filled.Delete,
                contentDescription = "Remove",
                tint = localCustomColorsScheme.current.grayIcons
            )
        }
    }
}
