/*
 * Shows the user's saved articles as a scrolling list, reading all list state from MainViewModel's
 * LiveData and asking it to fetch once when the screen enters composition. The list always starts
 * with a count header. It then shows one body, checked in this order: the loaded articles (with a
 * load-more row while more pages exist), an error text, an empty state once a load has finished,
 * or else a loading placeholder. A snackbar host overlays the bottom of the screen, and its state
 * and a coroutine scope are handed to each article row's content.
 */
package com.velmelor.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bookmark
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.velmelor.app.data.model.SavedArticle
import com.velmelor.app.ui.theme.localCustomColorsScheme
import com.velmelor.app.viewmodel.MainViewModel

@Composable
fun SavedArticlesScreen(
    navController: NavHostController,
    mainViewModel: MainViewModel
) {
    // No initial value is given, so this is null until the LiveData delivers; the code below
    // treats null like an empty list.
    val savedArticles = mainViewModel.savedArticles.observeAsState()
    val loading = mainViewModel.savedArticlesLoading.observeAsState(initial = false)
    val loadingMore = mainViewModel.savedArticlesLoadingMore.observeAsState(initial = false)
    val loadedOnce = mainViewModel.savedArticlesLoadedOnce.observeAsState(initial = false)
    val error = mainViewModel.savedArticlesError.observeAsState()
    // Starts false, so the load-more row stays hidden until a fetched page reports that more
    // exist.
    val hasMore = mainViewModel.savedArticlesHasMore.observeAsState(initial = false)
    // Can be null, because the fetch task posts meta?.total; the header then falls back to the
    // loaded list size.
    val totalCount = mainViewModel.savedArticlesTotalCount.observeAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()

    // Keyed on Unit, so it runs once each time the screen enters composition, not on every
    // recomposition. The spinner is requested only when nothing is cached; with articles already
    // in the LiveData, the refresh runs behind the existing list.
    LaunchedEffect(Unit) {
        mainViewModel.fetchSavedArticles(showLoading = savedArticles.value.isNullOrEmpty())
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // Background is applied before padding, so it spans the full width while the rows are
        // inset by 20dp.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colors.background)
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(22.dp)
        ) {
            // One snapshot of the list feeds the header, the count and every item lambda below.
            val items = savedArticles.value.orEmpty()
            // The server total wins when known: with a total of 48 and 20 loaded, the header shows
            // 48; without meta it shows 20.
            item { SavedCountHeader(totalCount.value ?: items.size) }
            when {
                // Articles come first in this when, so a failed load-more keeps the list visible
                // instead of replacing it with error text.
                items.isNotEmpty() -> {
                    // Keys must be unique within the list; pages appended by the fetch task are
                    // deduplicated by id before they reach here.
                    items(
                        count = items.size,
                        key = SavedArticlesItemKey({ (it as SavedArticle).id }, items),
                        contentType = SavedArticlesItemContentType(SavedArticlesNullContentType, items),
                        itemContent = SavedArticleItemContent(items, navController, mainViewModel, coroutineScope, snackbarHostState)
                    )
                    // Shown only while the last fetched page's meta reported hasMore.
                    if (hasMore.value) {
                        item(content = SavedArticlesLoadMoreItem(mainViewModel, loadingMore))
                    }
                }
                // The error text appears only when no articles are held.
                !error.value.isNullOrBlank() -> item { ErrorText(error) }
                // Needs a finished load and no load running; before the first load completes,
                // loadedOnce is false and the placeholder below shows instead.
                loadedOnce.value && !loading.value -> item { EmptyState(navController) }
                else -> item {
                    // Placeholder item shown while the saved articles are loading
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 64.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Icon(
                            modifier = Modifier.size(34.dp),
                            imageVector = Icons.Outlined.Bookmark,
                            contentDescription = null,
                            tint = localCustomColorsScheme.current.grayIcons.copy(alpha = 0.35f),
                        )
                        Spacer(modifier = Modifier.size(14.dp))
                        CircularProgressIndicator(color = localCustomColorsScheme.current.orangeColor)
                        Spacer(modifier = Modifier.size(14.dp))
                        Text(
                            text = "Loading your saved articles",
                            color = MaterialTheme.colors.onBackground.copy(alpha = 0.65f),
                            style = MaterialTheme.typography.body2,
                        )
                    }
                }
            }
        }
        // Declared after the list inside the Box, so it draws on top of it, pinned to the bottom
        // centre.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter)
        )
    }
}
