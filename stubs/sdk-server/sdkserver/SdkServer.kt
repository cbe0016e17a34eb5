// Stand-in for the ad SDK's servers (publisher config, session-end analytics, diagnostics upload,
// Prebid Server status) and of the sign-in service the cheat screen's "Send Logs" signs employees
// in with, on 127.0.0.1. It serves each publisher config from the data folder as
// `<pubUUID>_<platform>_config.json`, asks for the `x-api-key` header as the config server does,
// signs in the employees of `employees.txt` (a line "email password" each) with new tokens,
// and keeps every POST it receives. Run it for the app with: SdkServerKt <port> <data folder>.
package sdkserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class SdkServer(port: Int, private val dataFolder: File) {

    class Post(val path: String, val body: String)

    /** Every POST received, in order. */
    val posts: MutableList<Post> = CopyOnWriteArrayList()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        server.createContext("/config/") { exchange -> exchange.use(::serveConfig) }
        server.createContext("/v1/accounts:signInWithPassword") { exchange -> exchange.use(::signIn) }
        server.createContext("/status") { exchange -> exchange.use { respond(it, 200, """{"application":{"status":"ok"}}""") } }
        server.createContext("/") { exchange -> exchange.use(::keepPost) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun serveConfig(exchange: HttpExchange) {
        val file = File(dataFolder, exchange.requestURI.path.removePrefix("/config/"))
        when {
            exchange.requestMethod != "GET" -> respond(exchange, 405, "")
            exchange.requestHeaders.getFirst("x-api-key").isNullOrBlank() -> respond(exchange, 403, """{"message":"Forbidden"}""")
            !file.isFile || file.parentFile.canonicalFile != dataFolder.canonicalFile -> respond(exchange, 404, """{"message":"Not Found"}""")
            else -> respond(exchange, 200, file.readText())
        }
    }

    private fun signIn(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().decodeToString()
        fun field(name: String) = Regex("\"$name\"\\s*:\\s*\"([^\"]*)\"").find(body)?.groupValues?.get(1)
        val email = field("email")
        val employees = File(dataFolder, "employees.txt").readLines().map { it.trim().split(" ") }
        when {
            exchange.requestURI.query?.contains("key=") != true -> respond(exchange, 400, """{"error":{"message":"API_KEY_INVALID"}}""")
            employees.none { it == listOf(email, field("password")) } ->
                respond(exchange, 400, """{"error":{"message":"INVALID_LOGIN_CREDENTIALS"}}""")
            else -> respond(
                exchange, 200,
                """{"idToken":"${UUID.randomUUID()}","refreshToken":"${UUID.randomUUID()}","expiresIn":"3600","email":"$email","localId":"${email.hashCode().toUInt()}"}"""
            )
        }
    }

    private fun keepPost(exchange: HttpExchange) {
        if (exchange.requestMethod != "POST") return respond(exchange, 404, "")
        posts.add(Post(exchange.requestURI.toString(), exchange.requestBody.readBytes().decodeToString()))
        respond(exchange, 200, """{"success":true}""")
    }

    private fun respond(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 18089
    val dataFolder = File(args.getOrNull(1) ?: "stubs/sdk-server/data")
    SdkServer(port, dataFolder).start()
    println("SDK server stand-in on http://127.0.0.1:$port/ serving ${dataFolder.absolutePath}")
}
