// A stand-in of the app's backend: serves ServiceApi, ClientLogsApi and PianoApi on 127.0.0.1 for tests and local runs.
package com.velmelor.stubs.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.velmelor.app.api.ErrorResponse
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/**
 * The app's backend in memory: `…/api/v1/mobile/` (device token, editions, topics, articles, menu,
 * comments, saved articles, newsletters, locations, account, purchases, client logs, the settings
 * and menu pages) and `…/piano/api/v3/` (the two Piano REST calls). Every mobile call but `auth/device` needs a current
 * `Authorization: Bearer` token and answers 401 without one.
 *
 * Tests call [start] (it also points the app at the server through `velmelor.backend.url`),
 * [reset] between tests and [revokeTokens] to make the app's token stale.
 */
object BackendServer {
    const val URL_PROPERTY = "velmelor.backend.url"
    private const val MOBILE = "/api/v1/mobile/"
    private const val PIANO = "/piano/api/v3/"

    private val gson: Gson = GsonBuilder().serializeNulls().create()
    private var server: HttpServer? = null
    private var state = BackendState(Seed.load())
    private val requests = mutableListOf<String>()
    private var requestCount = 0

    /** Starts the server once and answers its base URL, `http://127.0.0.1:<port>`, also set as `velmelor.backend.url`. */
    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { handle(it) }
            executor = Executors.newSingleThreadExecutor { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
            start()
        }
        server = running
        val url = "http://127.0.0.1:${running.address.port}"
        System.setProperty(URL_PROPERTY, url)
        System.setProperty("piano.endpoint", url)
        return url
    }

    /** Re-seeds the state from `seed.json`: no devices, tokens, opt-ins, saved articles or recorded calls. */
    @Synchronized
    fun reset() {
        offline = false
        state = BackendState(Seed.load())
        requests.clear()
    }

    /** Makes every token issued so far stale: the next call with one answers 401 until the app asks `auth/device` again. */
    @Synchronized
    fun revokeTokens() = state.revokeTokens()

    /** While true, every call is dropped without an answer, as when the network is gone. */
    @Volatile
    var offline = false

    /** The calls received, as `"METHOD /path status"`, oldest first. */
    @Synchronized
    fun requests(): List<String> = requests.toList()

    /** The logs received on `client-logs`. */
    @Synchronized
    fun clientLogs(): List<JsonObject> = state.clientLogs.toList()

    /** The push tokens received on `push-token`. */
    @Synchronized
    fun pushTokens(): List<String> = state.pushTokens.toList()

    /** The receipts received on `receipts`: receiptId, termId, productId, editorialSlug and deviceId. */
    @Synchronized
    fun receipts(): List<JsonObject> = state.receipts.toList()

    /** The Piano external conversions received. */
    @Synchronized
    fun conversions(): List<JsonObject> = state.conversions.toList()

    /** The page views the paywall SDK sent. */
    fun pageViews(): List<JsonObject> = state.pageViews.toList()

    private class Call(
        val method: String,
        val path: List<String>,
        val query: Map<String, String>,
        val form: Map<String, String>,
        val json: JsonObject,
        val token: String?
    )

    private fun handle(exchange: HttpExchange) {
        if (offline) return exchange.close()
        val path = exchange.requestURI.rawPath
        val (status, body) = synchronized(this) {
            val requestId = "req-${++requestCount}"
            val answer = try {
                200 to route(path, read(exchange))
            } catch (e: ApiException) {
                e.status to ErrorResponse(e.status, e.message, requestId)
            } catch (e: Exception) {
                500 to ErrorResponse(500, e.toString(), requestId)
            }
            requests.add("${exchange.requestMethod} $path ${answer.first}")
            answer
        }
        val bytes = (if (body is Html) body.text else gson.toJson(body)).toByteArray()
        exchange.responseHeaders.add("Content-Type", if (body is Html) "text/html; charset=utf-8" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun decode(text: String?): Map<String, String> = text.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
        val parts = it.split("=", limit = 2)
        URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
    }

    private fun read(exchange: HttpExchange): Call {
        val text = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        val isForm = exchange.requestHeaders.getFirst("Content-Type").orEmpty().contains("form-urlencoded")
        val json = if (isForm || text.isBlank()) JsonObject() else try {
            JsonParser.parseString(text).asJsonObject
        } catch (e: Exception) {
            throw ApiException(400, "The body is not a JSON object")
        }
        return Call(
            exchange.requestMethod,
            exchange.requestURI.rawPath.split("/").filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") },
            decode(exchange.requestURI.rawQuery),
            if (isForm) decode(text) else emptyMap(),
            json,
            exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        )
    }

    private fun route(rawPath: String, call: Call): Any = when {
        rawPath.startsWith(MOBILE) -> mobile(call, call.path.drop(3))
        rawPath.startsWith(PIANO) -> piano(call, call.path.drop(3))
        rawPath == "/composer/experience" -> state.experience(call.json, System.getProperty(URL_PROPERTY))
        rawPath == "/templates/paywall" -> Html(PAYWALL)
        rawPath == "/cxense/widget" && call.method == "GET" -> state.widgetItems(call.query)
        else -> throw ApiException(404, "No such path: $rawPath")
    }

    private fun id(text: String) = text.toIntOrNull() ?: throw ApiException(400, "Bad id: $text")

    private fun mobile(call: Call, p: List<String>): Any {
        val s = state
        val q = call.query
        if (call.method == "POST" && p == listOf("auth", "device")) return s.issueToken(call.form["device_id"])
        val device = s.device(call.token) ?: throw ApiException(401, "Unauthenticated")
        // "GET articles/*/comments": the part after articles/, comments/, newsletters/, saved-articles/ or pages/ is a slug or an id
        val route = "${call.method} ${p.mapIndexed { i, part -> if (i > 0 && p[i - 1] in setOf("articles", "comments", "newsletters", "saved-articles", "pages")) "*" else part }.joinToString("/")}"
        return when (route) {
            "GET editions" -> s.editions()
            "GET topics" -> s.topics(q["editorialSlug"])
            "GET topics/optin" -> s.optIns(device, q["editorialSlug"])
            "POST topics/optin" -> s.setOptIns(device, call.json)
            "GET homepage" -> s.homepage(device, q["editorialSlug"])
            "GET articles" -> s.articles(device, q)
            "GET articles/*" -> s.article(device, p[1], q["editorialSlug"])
            "GET menu" -> s.menu()
            "GET piano-config" -> s.pianoConfig()
            "POST receipts" -> s.setReceipt(device, call.json)
            "POST receipts/restore" -> s.restore(call.json)
            "GET subscription" -> s.subscription(device, q["editorialSlug"])
            "GET newsletters" -> s.newsletters(device, q["editorialSlug"])
            "POST newsletters/*" -> s.updateNewsletter(device, p[1], call.form)
            "GET articles/*/comments" -> s.comments(device, p[1], q["sort"], q["cursor"])
            "POST articles/*/comments" -> s.postComment(device, p[1], call.json)
            "POST comments/*/replies" -> s.postReply(device, id(p[1]), call.json)
            "POST comments/*/like" -> s.like(device, id(p[1]), true)
            "DELETE comments/*/like" -> s.like(device, id(p[1]), false)
            "GET saved-articles" -> s.savedArticles(device, q)
            "POST saved-articles" -> s.saveArticle(device, call.json)
            "DELETE saved-articles/*" -> s.removeSavedArticle(device, p[1], q["editorialSlug"])
            "GET locations" -> s.searchLocations(q["q"])
            "PUT user/location" -> s.updateLocation(device, call.json)
            "GET account" -> s.account(device)
            "GET app-rating" -> s.appRating()
            "POST push-token" -> s.setPushToken(call.json)
            "POST onboarding/finish" -> s.finishOnboarding(device, call.json)
            "POST user" -> s.setUser(device, call.json)
            "GET url-rules" -> s.urlRules()
            "GET pages/*" -> Html(s.page(p[1], q["editorialSlug"]))
            "POST client-logs" -> s.clientLogs(call.json)
            else -> throw ApiException(404, "No such call: ${call.method} ${p.joinToString("/")}")
        }
    }

    private fun piano(call: Call, p: List<String>): Any = when ("${call.method} ${p.joinToString("/")}") {
        "POST publisher/conversion/external/create" -> state.createConversion(call.form)
        "POST subscription/list" -> state.userAccessList(call.query)
        else -> throw ApiException(404, "No such call: ${call.method} ${p.joinToString("/")}")
    }

    /** A page answered as HTML rather than JSON. */
    private class Html(val text: String)

    /** The paywall template: its buttons call the app's JavaScript bridge `mobile`. */
    private const val PAYWALL = """<html><body><h2>For members</h2><p>Become a member to read this article.</p>
<button onclick="mobile.subscribe('term-members', 'members_monthly')">Subscribe</button>
<button onclick="mobile.signin()">Sign in</button>
<button onclick="mobile.close()">Close</button></body></html>"""
}
