// Stand-in for the analytics SDK (io.piano.android.cxense): keeps the credentials and the user id
// that the app hands it, and loads a recommendation widget's items from the app's backend stand-in
// (the system property "piano.endpoint", as the paywall SDK's stand-in does).
package io.piano.android.cxense

import android.os.Handler
import android.os.Looper
import android.util.Log
import io.piano.android.cxense.model.WidgetItem
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

class CxenseSdk private constructor() {
    val configuration = Configuration()
    private var user: String? = null
    val userId: String? get() = user

    fun setUserId(id: String) {
        user = id
    }

    /**
     * GET {piano.endpoint}/cxense/widget?widgetId&url&types&username → {"items": [{"title", "clickUrl", "properties"}]};
     * the items reach [callback] on the main thread. Without credentials or an endpoint nothing is loaded.
     */
    fun loadWidgetRecommendations(widgetId: String, url: String, types: List<String>, callback: (List<WidgetItem>) -> Unit) {
        val username = configuration.credentialsProvider?.getUsername()
        val base = System.getProperty("piano.endpoint")
        if (username == null || base == null) {
            Log.w(TAG, "No credentials or no piano.endpoint: no recommendations")
            return
        }
        val query = mapOf("widgetId" to widgetId, "url" to url, "types" to types.joinToString(","), "username" to username)
            .entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
        Thread {
            val items = try {
                val json = JSONObject(URL("$base/cxense/widget?$query").readText()).getJSONArray("items")
                (0 until json.length()).map { json.getJSONObject(it) }.map { item ->
                    val properties = item.getJSONObject("properties")
                    WidgetItem(item.optString("title"), item.optString("clickUrl"), properties.keys().asSequence().associateWith { properties.optString(it) })
                }
            } catch (e: Exception) {
                Log.w(TAG, "Recommendations failed", e)
                return@Thread
            }
            Handler(Looper.getMainLooper()).post { callback(items) }
        }.start()
    }

    class Configuration {
        private var provider: CredentialsProvider? = null
        val credentialsProvider: CredentialsProvider? get() = provider

        fun setCredentialsProvider(provider: CredentialsProvider) {
            this.provider = provider
        }
    }

    companion object {
        private const val TAG = "CxenseSdk"
        private val instance = CxenseSdk()

        fun getInstance(): CxenseSdk = instance
    }
}

interface CredentialsProvider {
    fun getUsername(): String
    fun getApiKey(): String
    fun getDmpPushPersistentId(): String
}
