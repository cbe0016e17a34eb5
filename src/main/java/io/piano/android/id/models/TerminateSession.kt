/*
 * Carries a replacement token with a session count and a session limit, the limit held as text.
 */
package io.piano.android.id.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TerminateSession(
    @Json(name = "token")
    val newToken: String,
    @Json(name = "session_count")
    val sessionCount: Int,
    @Json(name = "session_limit")
    val sessionLimit: String
)
