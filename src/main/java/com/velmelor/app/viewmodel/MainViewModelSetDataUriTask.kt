package com.velmelor.app.viewmodel

import android.net.Uri
import androidx.lifecycle.asFlow
import com.velmelor.app.util.UrlMatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal class MainViewModelSetDataUriTask(
	val uri: Uri?,
	val viewModel: MainViewModel
) : suspend (CoroutineScope) -> Unit {

	override suspend fun invoke(scope: CoroutineScope) {
		if (uri == null) {
			return
		}
		// a link that starts the app waits for the editions and this start's URL rules
		viewModel.allEditorials.asFlow().first()
		viewModel.urlRulesFetch?.join()
		viewModel._dataUri.value = uri
		// check whether the uri should be opened in the app according to the url rules
		val urlRules = viewModel.urlRules.value
		if (viewModel.intentExtraNotification || UrlMatcher.shouldOpenInApp(uri, urlRules)) {
			val domain = UrlMatcher.extractDomainKey(uri.host)
			if (domain != null) {
				val isValidEditorial = viewModel.allEditorials.value?.any {
					it.slug == domain
				} == true
				if (isValidEditorial) {
					viewModel.setSlug(domain)
				}
			}
		}
	}
}
