package com.velmelor.app.util

import kotlinx.coroutines.flow.FlowCollector

// Stores the latest editorial slug and user id; a blank user id is cached as null.
internal class ClientLoggingServiceClosure2x5(
    private val service: ClientLoggingService,
) : FlowCollector<Pair<String, String?>> {

    override suspend fun emit(value: Pair<String, String?>) {
        val (editorialSlug, uid) = value
        service.cachedEditorialSlug.set(editorialSlug)
        service.cachedUserId.set(if (uid.isNullOrBlank()) null else uid)
    }
}
