// Stand-in for the paywall SDK's Composer event models: an event as the backend stand-in answers
// it, and the page view the app sends.
package io.piano.android.composer.model

import org.json.JSONArray
import org.json.JSONObject

data class Event<T>(val eventType: String, val aid: String, val eventData: T)

data class PageViewEvent(
    val templates: List<String>?,
    val contentCreated: Long?,
    val contentSection: String?,
    val contentAuthor: String?,
    val contentKeywords: List<String?>?,
    val customVariables: Map<String, String>,
) {
    internal fun toJson(): JSONObject = JSONObject()
        .put("templates", templates?.let { JSONArray(it) } ?: JSONObject.NULL)
        .put("contentCreated", contentCreated ?: JSONObject.NULL)
        .put("contentSection", contentSection ?: JSONObject.NULL)
        .put("contentAuthor", contentAuthor ?: JSONObject.NULL)
        .put("contentKeywords", contentKeywords?.let { JSONArray(it) } ?: JSONObject.NULL)
        .put("customVariables", JSONObject(customVariables))
}
