/*
 * Downloads an image into the app cache as key.bin and reuses it while key.meta records the same
 * URL. The bytes are read fully into memory and written to a .downloading temp file. They are then
 * checked against Content-Length and for decodable bounds, and renamed into place. The meta file
 * is written last, so a failure before that point makes the next call download again.
 */
package app.ui.assets

import android.content.Context
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

internal class ImageDownloadTask(
    private val scope: CoroutineScope,
    private val context: Context,
    private val key: String,
    private val url: String
) {
    suspend fun download(): File {
        val dir = File(context.cacheDir, "im_cmp_image_cache").apply { mkdirs() }
        val file = File(dir, "$key.bin")

        // metadata for invalidation
        val metaFile = File(dir, "$key.meta")
        // A missing file, a changed URL or an unreadable meta file all fall through to a fresh
        // download.
        if (metaFile.exists() && file.exists()) {
            try {
                val meta = JSONObject(metaFile.readText())
                val cachedUrl = meta.optString("url")
                if (cachedUrl == url) {
                    return file
                }
            } catch (e: Throwable) {
                // ignore and re-download
            }
        }

        val tmp = File(file.parentFile, file.name + ".downloading")
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 10_000
        conn.readTimeout = 15_000
        conn.instanceFollowRedirects = true
        conn.useCaches = true

        // A value of -1 means the length is unknown, and only the decode check applies.
        var contentLength: Long = -1
        val bytes: ByteArray = conn.inputStream.use { input ->
            val out = ByteArrayOutputStream()
            val buf = ByteArray(16 * 1024)
            while (true) {
                val read = input.read(buf)
                if (read <= 0) break
                out.write(buf, 0, read)
            }
            try {
                contentLength = conn.getHeaderField("Content-Length")?.toLongOrNull() ?: -1
            } catch (e: Exception) { }
            out.toByteArray()
        }
        FileOutputStream(tmp).use { it.write(bytes) }

        // validate image
        var valid = true
        // Example: a Content-Length of 5000 with 4096 bytes read marks the data as truncated. When
        // the header is absent or 0, only the bounds decode decides.
        if (contentLength > 0 && bytes.size.toLong() != contentLength) {
            valid = false
        } else {
            // Decoding only the bounds fills outWidth and outHeight without allocating pixels.
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                valid = false
            }
        }

        if (!valid) {
            tmp.delete()
            throw IOException("Downloaded data is not a valid image: $url")
        }

        // move the temp file into place
        if (!tmp.renameTo(file)) {
            // fallback copy/delete
            FileOutputStream(file).use { it.write(bytes) }
            tmp.delete()
        }
        // Backslashes are escaped before quotes so the quote escapes aren't doubled, and
        // JSONObject reads back exactly the URL compared above.
        metaFile.writeText("{\"url\":\"${url.replace("\\", "\\\\").replace("\"", "\\\"")}\"}")
        return file
    }
}
