/*
 * Loads the newsletters of the current editorial and publishes the outcome on MainViewModel's
 * LiveData. The loading flag is raised only when showLoading is set, but it is lowered on every
 * outcome. Success stores the list and marks the first load as done. API and unknown errors post
 * to the shared error LiveData, and auth or network errors queue a repeat of fetchNewsletters with
 * the same showLoading on the retry list.
 */
package com.velmelor.app.viewmodel

import com.velmelor.app.api.NetworkResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal class MainViewModelFetchNewslettersTask(
	private val showLoading: Boolean,
	private val viewModel: MainViewModel
) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) {
		if (showLoading) viewModel._newslettersLoading.postValue(true)

		// first() suspends until the slug flow emits, takes that one value and stops collecting,
		// so the request uses the slug current at call time.
		val slug = viewModel._editorialSlug.first()
		when (val result = viewModel.baseRepository.getNewsletters(slug)) {
			is NetworkResponse.ApiError -> {
				viewModel._newslettersLoading.postValue(false)
				viewModel._error.postValue(result.body.message)
			}

			is NetworkResponse.AuthError -> {
				// A bearer token is requested before the retry is queued.
				viewModel.getBearerToken()
				val list = viewModel.networkRetryList.value ?: ArrayList()
				list.add { viewModel.fetchNewsletters(showLoading) }
				viewModel._networkRetryList.postValue(list)
				viewModel._newslettersLoading.postValue(false)
			}

			is NetworkResponse.NetworkError -> {
				val list = viewModel.networkRetryList.value ?: ArrayList()
				list.add { viewModel.fetchNewsletters(showLoading) }
				viewModel._networkRetryList.postValue(list)
				viewModel._newslettersLoading.postValue(false)
			}

			is NetworkResponse.Success -> {
				viewModel._newsletters.postValue(result.body.newsletters)
				viewModel._newslettersLoading.postValue(false)
				// Set only on success, so a finished empty result can be told apart from one never
				// loaded.
				viewModel._newslettersLoadedOnce.postValue(true)
			}

			is NetworkResponse.UnknownError -> {
				viewModel._newslettersLoading.postValue(false)
				viewModel._error.postValue(result.error?.message)
			}
		}
	}
}
