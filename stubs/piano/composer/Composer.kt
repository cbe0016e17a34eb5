// Stand-in for the paywall SDK's Composer (io.piano.android.composer): sends each page view with
// the user token to the app's backend stand-in and hands the events it answers to the listeners.
// The backend's base URL is the system property "piano.endpoint" (e.g. http://127.0.0.1:8080);
// without it no page view is sent.
package io.piano.android.composer

import android.content.Context
import android.util.Log
import io.piano.android.composer.listeners.EventTypeListener
import io.piano.android.composer.model.Event
import io.piano.android.composer.model.PageViewEvent
import io.piano.android.composer.model.events.Meter
import io.piano.android.composer.model.events.NonSite
import io.piano.android.composer.model.events.ShowForm
import io.piano.android.composer.model.events.ShowLogin
import io.piano.android.composer.model.events.ShowTemplate
import io.piano.android.composer.model.events.UserSegment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class Composer private constructor(private val aid: String, private val endpoint: Endpoint) {
    private var userToken: String? = null
    private var listeners: List<EventTypeListener<*>> = emptyList()

    enum class Endpoint { PRODUCTION, SANDBOX }

    fun userToken(token: String?) = apply { userToken = token }

    fun clearStoredData() {
        userToken = null
    }

    /**
     * POST {piano.endpoint}/composer/experience with {"aid", "endpoint", "userToken", "pageView"};
     * the answer is {"events": [{"type": "showTemplate", "url", "showCloseButton"}, {"type":
     * "showLogin"}, {"type": "showForm", "formName"}, {"type": "userSegment", "state"}, {"type":
     * "meter", "meterName", "views", "maxViews"}, {"type": "nonSite"}]}.
     */
    private fun send(pageView: PageViewEvent) {
        val base = System.getProperty("piano.endpoint")
        if (base == null) {
            Log.w(TAG, "No piano.endpoint: the page view is not sent")
            return
        }
        // The endpoint is only sent as its name in the request body and picks no host, whereas in
        // the SDK the endpoint decides which Composer server is called.
        val body = JSONObject()
            .put("aid", aid)
            .put("endpoint", endpoint.name)
            .put("userToken", userToken ?: JSONObject.NULL)
            .put("pageView", pageView.toJson())
        val listeners = listeners
        scope.launch {
            val events = try {
                withContext(Dispatchers.IO) { post("$base/composer/experience", body) }
            } catch (e: Exception) {
                Log.w(TAG, "Experience request failed", e)
                return@launch
            }
            for (i in 0 until events.length()) {
                val event = toEvent(events.getJSONObject(i)) ?: continue
                listeners.filter { it.canProcess(event) }.forEach { it.dispatch(event) }
            }
        }
    }

    private fun post(url: String, body: JSONObject): JSONArray {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            if (connection.responseCode != 200) error("HTTP ${connection.responseCode}")
            return JSONObject(connection.inputStream.bufferedReader().readText()).optJSONArray("events") ?: JSONArray()
        } finally {
            connection.disconnect()
        }
    }

    private fun toEvent(json: JSONObject): Event<*>? {
        // Only these six event types are built; any other type the backend answers is dropped,
        // while the SDK models further event types of its own.
        val data: Any = when (json.optString("type")) {
            "showTemplate" -> ShowTemplate(json.optString("url").ifEmpty { null }, json.optBoolean("showCloseButton"))
            "showLogin" -> ShowLogin
            "showForm" -> ShowForm(json.optString("formName"))
            "userSegment" -> UserSegment(json.optBoolean("state"))
            "meter" -> Meter(json.optString("meterName"), json.optInt("views"), json.optInt("maxViews"))
            "nonSite" -> NonSite
            else -> return null
        }
        return Event(json.optString("type"), aid, data)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> EventTypeListener<T>.dispatch(event: Event<*>) = onExecuted(event as Event<T>)

    companion object {
        private const val TAG = "Composer"
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        private var instance: Composer? = null

        fun getInstance(): Composer = instance ?: throw IllegalStateException("Composer is not initialized")

        fun init(context: Context, aid: String, endpoint: Endpoint) {
            init(context, aid, endpoint, emptyList())
        }

        fun init(context: Context, aid: String, endpoint: Endpoint, listeners: List<EventTypeListener<*>>) {
            val composer = instance?.takeIf { it.aid == aid && it.endpoint == endpoint } ?: Composer(aid, endpoint)
            composer.listeners = listeners
            instance = composer
        }

        fun sendEvent(pageView: PageViewEvent) = getInstance().send(pageView)
    }
}
