/*
 * Fetches one page of saved articles for the current editorial and publishes loading, error,
 * paging and count state on MainViewModel's LiveData, which SavedArticlesScreen reads to choose
 * its view. A load-more appends the next page to the held list, while a refresh replaces the list
 * with the first page. Auth and network failures queue the same call on the retry list.
 */
package com.velmelor.app.viewmodel

import com.velmelor.app.api.NetworkResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal class MainViewModelFetchSavedArticlesTask(
	val loadMore: Boolean,
	val viewModel: MainViewModel,
	val showLoading: Boolean
) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) {
		// Computed before any flag changes. When loading more, the offset is the number of
		// articles already held (40 held gives offset 40); a refresh always starts at 0.
		val offset = if (loadMore) viewModel._savedArticles.value?.size ?: 0 else 0

		if (loadMore) {
			// Skips the request while another page is loading or after the last page reported no
			// more. A null hasMore, before any load, does not block.
			if (viewModel._savedArticlesLoadingMore.value == true ||
				viewModel._savedArticlesHasMore.value == false
			) {
				return
			}
			viewModel._savedArticlesLoadingMore.postValue(true)
		} else {
			// A refresh with showLoading false keeps the current list on screen without the
			// loading state.
			if (showLoading) viewModel._savedArticlesLoading.postValue(true)
		}
		// Clear any error message from previous state
		viewModel._savedArticlesError.postValue(null)

		val slug = viewModel._editorialSlug.first()
		when (val result =
			viewModel.baseRepository.getSavedArticles(slug, viewModel.savedArticlesPageSize, offset)
		) {
			is NetworkResponse.ApiError -> {
				viewModel._savedArticlesLoading.postValue(false)
				viewModel._savedArticlesLoadingMore.postValue(false)
				val errorMessage = result.body.message
				viewModel._savedArticlesError.postValue(errorMessage)
				viewModel._error.postValue(errorMessage)
			}

			is NetworkResponse.AuthError -> {
				viewModel.getBearerToken()
				val list = viewModel.networkRetryList.value ?: ArrayList()
				list.add { viewModel.fetchSavedArticles(showLoading, loadMore) }
				viewModel._networkRetryList.postValue(list)
				viewModel._savedArticlesLoading.postValue(false)
				viewModel._savedArticlesLoadingMore.postValue(false)
				// Only the screen's own error is set here, with a fixed text, and not the app-wide
				// error.
				viewModel._savedArticlesError.postValue("Authentication error")
			}

			is NetworkResponse.NetworkError -> {
				val list = viewModel.networkRetryList.value ?: ArrayList()
				list.add { viewModel.fetchSavedArticles(showLoading, loadMore) }
				viewModel._networkRetryList.postValue(list)
				viewModel._savedArticlesLoading.postValue(false)
				viewModel._savedArticlesLoadingMore.postValue(false)
				viewModel._savedArticlesError.postValue(result.error.message)
			}

			is NetworkResponse.Success -> {
				val page = result.body
				val newItems = page.data
				if (loadMore) {
					val existing = viewModel._savedArticles.value ?: emptyList()
					// Existing items come first, so distinctBy keeps the held copy. For example,
					// held ids 1,2,3 and a page of 3,4 give 1,2,3,4.
					val combined = existing + newItems
					// Deduplicate by unique article id while preserving order
					val deduped = combined.distinctBy { it.id }
					viewModel._savedArticles.postValue(deduped)
				} else {
					viewModel._savedArticles.postValue(newItems)
				}
				viewModel._savedArticlesLoading.postValue(false)
				viewModel._savedArticlesLoadingMore.postValue(false)
				viewModel._savedArticlesLoadedOnce.postValue(true)
				val meta = page.meta
				// A missing meta counts as no more pages and a null total, so the header then
				// counts the loaded items.
				viewModel._savedArticlesHasMore.postValue(meta?.hasMore == true)
				viewModel._savedArticlesTotalCount.postValue(meta?.total)
				// Success -> clear error state
				viewModel._savedArticlesError.postValue(null)
			}

			is NetworkResponse.UnknownError -> {
				viewModel._savedArticlesLoading.postValue(false)
				viewModel._savedArticlesLoadingMore.postValue(false)
				val errorMessage = result.error?.message
				viewModel._savedArticlesError.postValue(errorMessage)
				viewModel._error.postValue(errorMessage)
			}

		}
	}
}
