package com.velmelor.app.util

// Pairs the editorial slug with its user id.
internal class ClientLoggingServiceClosure2x2 : suspend (String, String?) -> Pair<String, String?> {

    override suspend fun invoke(
        first: String,
        second: String?,
    ): Pair<String, String?> = first to second
}
