/*
 * Collects the visible items of the home list and asks the view model for the next page, using the
 * current item count as the offset.
 */
package com.velmelor.app.ui

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import com.velmelor.app.viewmodel.MainViewModel
import kotlinx.coroutines.flow.FlowCollector

// Loads more articles once the last item of the home feed becomes visible
internal class HomeLoadMoreCollector(
  private val state: LazyListState,
  private val mainViewModel: MainViewModel,
) : FlowCollector<List<LazyListItemInfo>> {

  override suspend fun emit(value: List<LazyListItemInfo>) {
    value.lastOrNull()?.let { lastVisibleItem ->
      if (lastVisibleItem.index == state.layoutInfo.totalItemsCount - 1 &&
        !mainViewModel.isHomeFeedFetched()
      ) {
        // With 20 items and index 19 visible, this fetches with offset 20; once isHomeFeedFetched
        // is true, nothing is fetched.
        mainViewModel.fetchArticles(state.layoutInfo.totalItemsCount)
      }
    }
  }
}
