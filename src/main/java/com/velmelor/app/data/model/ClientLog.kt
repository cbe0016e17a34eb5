/*
 * Holds one client log entry, which Gson writes with the snake_case keys from its SerializedName
 * annotations. Timestamp, level, platform, app version, session id and message must be given;
 * user, request, screen, event and context default to null.
 */
package com.velmelor.app.data.model

import com.google.gson.annotations.SerializedName

data class ClientLog(
    @SerializedName("timestamp")
    val timestamp: String,
    @SerializedName("level")
    val level: String,
    @SerializedName("platform")
    val platform: String,
    @SerializedName("app_version")
    val appVersion: String,
    @SerializedName("user_id")
    val userId: String? = null,
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("request_id")
    val requestId: String? = null,
    @SerializedName("screen")
    val screen: String? = null,
    @SerializedName("event")
    val event: String? = null,
    @SerializedName("message")
    val message: String,
    @SerializedName("context")
    val context: List<String>? = null
)
