package app.cmp.coroutines

/**
 * Loads from the view model's store and returns the result.
 */
suspend fun ChoiceViewModel.consentViewModelTask() = cmpStore.load()
