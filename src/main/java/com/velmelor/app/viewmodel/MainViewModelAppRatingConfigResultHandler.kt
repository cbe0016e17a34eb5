/*
 * Applies the result of the app-rating configuration request to MainViewModel. API and unknown
 * errors post their message to the shared error LiveData. Auth and network errors append a lambda
 * that repeats getAppRatingConfig to the shared retry list, and auth errors call getBearerToken
 * first. Success sets canRate from the first configuration entry and the current editorial slug.
 */
package com.velmelor.app.viewmodel

import android.content.Context
import com.velmelor.app.api.ErrorResponse
import com.velmelor.app.api.NetworkResponse
import com.velmelor.app.canRateApp
import com.velmelor.app.data.model.AppRatingResponse
import kotlinx.coroutines.CoroutineScope

internal class MainViewModelAppRatingConfigResultHandler(
	private val result: NetworkResponse<List<AppRatingResponse>, ErrorResponse>,
	private val viewModel: MainViewModel,
	private val context: Context
) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) {
		when (result) {
			is NetworkResponse.ApiError -> viewModel._error.postValue(result.body.message)
			is NetworkResponse.AuthError -> {
				viewModel.getBearerToken()
				// The retry list is read, extended and posted back; when it has never been set, a
				// new list is started.
				val list = viewModel.networkRetryList.value ?: ArrayList()
				list.add { viewModel.getAppRatingConfig(context) }
				viewModel._networkRetryList.postValue(list)
			}

			is NetworkResponse.NetworkError -> {
				val list = viewModel.networkRetryList.value ?: ArrayList()
				list.add { viewModel.getAppRatingConfig(context) }
				viewModel._networkRetryList.postValue(list)
			}

			is NetworkResponse.UnknownError -> viewModel._error.postValue(result.error?.message)
			is NetworkResponse.Success -> {
				// An empty response list passes null as the configuration to canRateApp.
				viewModel._canRate.value = canRateApp(result.body.firstOrNull(), viewModel.editorialSlug.value)
			}
		}
	}
}
