// Stand-in for the consent layer's server (the consent SDK's delivery domain): serves the layer
// page and computes the consent data for each use case on 127.0.0.1. The port is the system
// property "consentlayer.port" (0, the default, takes a free one); `domain` is what UrlConfig takes.
package net.norrorel.consentlayer

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64

class ConsentLayerServer(
    private val purposes: Map<String, String> = mapOf("1" to "Store information", "2" to "Personalised ads", "3" to "Measurement"),
    /** vendor id to (name, purpose ids) */
    private val vendors: Map<String, Pair<String, List<String>>> = mapOf(
        "s1" to ("Analytics vendor" to listOf("1", "3")),
        "s2" to ("Ad vendor" to listOf("1", "2")),
    ),
    /** consent mode type to the purpose it follows */
    private val consentMode: Map<String, String> = mapOf(
        "ad_storage" to "1", "ad_user_data" to "2", "ad_personalization" to "2", "analytics_storage" to "3",
    ),
) {
    private val server = HttpServer.create(
        InetSocketAddress(InetAddress.getByName("127.0.0.1"), System.getProperty("consentlayer.port", "0").toInt()), 0,
    )

    val domain: String get() = "127.0.0.1:${server.address.port}"

    fun start() = apply {
        server.createContext("/layer") { respond(it, 200, "text/html", PAGE) }
        server.createContext("/data") { exchange ->
            val answer = runCatching { answer(query(exchange)) }
            respond(exchange, if (answer.isSuccess) 200 else 400, "application/json",
                answer.getOrElse { buildJsonObject { put("error", it.message) } }.toString())
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }.associate {
            val (key, value) = it.split("=", limit = 2)
            key to URLDecoder.decode(value, "UTF-8")
        }

    /** What the page posts: {"open": true} to show the layer, or the consent to store. */
    private fun answer(query: Map<String, String>): JsonObject {
        val stored = decode(query["consent"].orEmpty())
        val list = { key: String -> query[key].orEmpty().split(",").filter { it.isNotEmpty() }.toSet() }
        val granted: Pair<Set<String>, Set<String>> = when (query["usecase"]) {
            "VERIFY_CONSENT_ON_INITIALIZE", "CHECK_CONSENT" -> stored ?: return open()
            "PERFORM_DRY_CHECK_CONSENT", "PERFORM_DRY_CHECK_WITH_CACHE" ->
                return buildJsonObject { put("open", stored == null) }
            "OPEN_CONSENT" -> return open()
            "IMPORT_CONSENT" -> decode(query["import"].orEmpty()) ?: error("Invalid consent string")
            "ACCEPT_ALL_CONSENT" -> purposes.keys to vendors.keys
            "REJECT_ALL_CONSENT" -> emptySet<String>() to emptySet()
            "ENABLE_CONSENT_PURPOSES", "DISABLE_CONSENT_PURPOSES" -> {
                val (p, v) = stored ?: (emptySet<String>() to emptySet())
                val enable = query["usecase"] == "ENABLE_CONSENT_PURPOSES"
                val newPurposes = if (enable) p + list("purposes") else p - list("purposes")
                // With updateVendors, a vendor is granted exactly when all its purposes are.
                val newVendors = if (query["updateVendors"] == "true") {
                    vendors.filterValues { newPurposes.containsAll(it.second) }.keys
                } else v
                newPurposes to newVendors
            }
            "ENABLE_CONSENT_VENDORS" -> (stored ?: (emptySet<String>() to emptySet())).let { it.first to it.second + list("vendors") }
            "DISABLE_CONSENT_VENDORS" -> (stored ?: (emptySet<String>() to emptySet())).let { it.first to it.second - list("vendors") }
            else -> error("Unknown use case ${query["usecase"]}")
        }
        return buildJsonObject {
            put("open", false)
            put("consent", consent(granted.first.intersect(purposes.keys), granted.second.intersect(vendors.keys)))
        }
    }

    private fun open() = buildJsonObject { put("open", true) }

    private fun consent(grantedPurposes: Set<String>, grantedVendors: Set<String>) = buildJsonObject {
        put("cmpString", encode(grantedPurposes, grantedVendors))
        put("regulation", "GDPR")
        put("purposesList", buildJsonArray {
            purposes.forEach { (id, name) -> add(buildJsonObject { put("id", id); put("name", name) }) }
        })
        put("vendorsList", buildJsonArray {
            vendors.forEach { (id, vendor) ->
                add(buildJsonObject {
                    put("id", id); put("name", vendor.first); put("systemid", id)
                    put("purposes", buildJsonArray { vendor.second.forEach { add(JsonPrimitive(it)) } })
                })
            }
        })
        putJsonObject("purposeConsents") { purposes.keys.forEach { put(it, it in grantedPurposes) } }
        putJsonObject("vendorConsents") { vendors.keys.forEach { put(it, it in grantedVendors) } }
        putJsonObject("consentmode") {
            consentMode.forEach { (type, purpose) -> put(type, if (purpose in grantedPurposes) "granted" else "denied") }
        }
    }

    /** The consent string: base64url of "p=<granted purposes>;v=<granted vendors>". */
    private fun encode(grantedPurposes: Set<String>, grantedVendors: Set<String>): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(
            "p=${grantedPurposes.sorted().joinToString(",")};v=${grantedVendors.sorted().joinToString(",")}".toByteArray(),
        )

    private fun decode(cmpString: String): Pair<Set<String>, Set<String>>? {
        // Only strings that encode() made decode to consent. A string in any other form, such as
        // an IAB TCF consent string, gives null here, so it counts as no stored consent.
        val text = runCatching { String(Base64.getUrlDecoder().decode(cmpString)) }.getOrNull() ?: return null
        val parts = text.split(";")
        if (parts.size != 2 || !parts[0].startsWith("p=") || !parts[1].startsWith("v=")) return null
        val ids = { part: String -> part.substring(2).split(",").filter { it.isNotEmpty() }.toSet() }
        return ids(parts[0]) to ids(parts[1])
    }

    private fun respond(exchange: HttpExchange, status: Int, type: String, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** The layer page: asks /data with its own query and posts the answer to the app's bridge. */
        private val PAGE = """
            <!DOCTYPE html><html><body>
            <button onclick="choose('ACCEPT_ALL_CONSENT')">Accept all</button>
            <button onclick="choose('REJECT_ALL_CONSENT')">Reject all</button>
            <script>
            function ask(query) {
              fetch('/data' + query).then(function (r) { return r.json(); }).then(function (a) {
                if (a.error) CMPBridge.postMessage('error', a.error);
                else if (a.open) CMPBridge.postMessage('open', '');
                else CMPBridge.postMessage('consent', JSON.stringify(a.consent));
              }).catch(function (e) { CMPBridge.postMessage('error', String(e)); });
            }
            function choose(useCase) {
              var q = new URLSearchParams(location.search); q.set('usecase', useCase); ask('?' + q);
            }
            ask(location.search);
            </script></body></html>
        """.trimIndent()
    }
}
