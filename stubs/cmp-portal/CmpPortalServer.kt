// Stand-in for the consent portal, a server that can't be had here: it serves the files of a folder
// (portal configurations, translations, vendor lists, logo, fonts) over HTTP on the address of the
// cmp_portal_url setting (127.0.0.1) and keeps the event posts it receives. data/ holds what it
// serves for the app's package id and p-code: <package id>/<p-code>/portal-config.json, the files
// that configuration names, vendor-list.json and mspa-purposes.json.
package cmpportal

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

class CmpPortalServer(private val root: File, url: URL) {
    private val server = HttpServer.create(InetSocketAddress(url.host, url.port), 0)
    /** The bodies of the posts received, in order. */
    val posts = CopyOnWriteArrayList<String>()

    init {
        server.createContext("/") { exchange ->
            exchange.use {
                if (it.requestMethod == "POST") {
                    posts.add(it.requestBody.bufferedReader().readText())
                    it.sendResponseHeaders(200, -1)
                    return@use
                }
                val file = File(root, it.requestURI.path.trimStart('/')).canonicalFile
                if (!file.path.startsWith(root.canonicalPath) || !file.isFile) {
                    it.sendResponseHeaders(404, -1)
                    return@use
                }
                val bytes = file.readBytes()
                it.responseHeaders.add("X-Current-Timestamp", System.currentTimeMillis().toString())
                it.sendResponseHeaders(200, bytes.size.toLong())
                it.responseBody.write(bytes)
            }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)

    companion object {
        /** Runs the stand-in on its own: CmpPortalServer <folder> <url>. */
        @JvmStatic
        fun main(args: Array<String>) {
            CmpPortalServer(File(args[0]), URL(args[1])).start()
        }
    }
}
