package com.velmelor.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.velmelor.app.data.model.SavedArticle
import com.velmelor.app.viewmodel.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
        onOpen = savedArticleOpenAction(item, navController),
        onDelete = {
            mainViewModel.removeSavedArticle(item.id.toString()) { removed ->
                if (removed) {
                    coroutineScope.launch {
                        snackbarHostState.showSnackbar("Article removed")
                    }
                }
            }
        }
    )
}
