/*
 * Performs HTTP GET and POST calls on the IO dispatcher, returning plain text, text with a server
 * timestamp, or a decoded bitmap. Every method handles failure the same way: it maps the caught
 * exception to a ChoiceError category, reports it to the shared ChoiceCmp callback when one is
 * set, then throws ChoiceCmpException with that category. The class holds no state, and each call
 * opens its own connection.
 */
package api

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.cmp.ChoiceCmpException
import app.cmp.Logger
import com.inmobi.cmp.ChoiceCmp
import com.inmobi.cmp.model.ChoiceError
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketException
import java.net.URL
import java.security.cert.CertificateException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ApiClient() {
    suspend fun fetchText(url: String): String {
        try {
            Logger.logDebug("Calling api $url")
            return withContext(Dispatchers.IO) {
                val connection = URL(url).openConnection() as HttpURLConnection
                BufferedReader(InputStreamReader(connection.inputStream)).use { it.readText() }
            }
        } catch (e: Exception) {
            // Cancellation is rethrown unchanged so the coroutine can stop normally instead of
            // being reported through the callback as NETWORK_UNEXPECTED_ERROR.
            if (e is CancellationException) throw e
            // A 404 response makes reading inputStream throw FileNotFoundException, which maps to
            // NETWORK_FILE_NOT_FOUND_ERROR; other error statuses raise a plain IOException and
            // fall into the else branch.
            val errorType = when (e) {
                is CertificateException, is SSLHandshakeException, is SocketException, is MalformedURLException, is NullPointerException -> ChoiceError.NETWORK_CALL_FAILED
                is FileNotFoundException -> ChoiceError.NETWORK_FILE_NOT_FOUND_ERROR
                else -> ChoiceError.NETWORK_UNEXPECTED_ERROR
            }
            // The callback hears of the error before the throw, even if the caller later catches
            // the exception.
            ChoiceCmp.callback?.onCmpError(errorType)
            throw ChoiceCmpException(errorType)
        }
    }

    suspend fun fetchResponse(url: String): ApiResponse {
        try {
            Logger.logDebug("Calling api $url")
            return withContext(Dispatchers.IO) {
                val connection = URL(url).openConnection() as HttpURLConnection
                // Connecting first lets the header be read before the body stream is opened.
                connection.connect()
                // A missing header gives 0L, and "12345" gives 12345L; a non-numeric value throws
                // NumberFormatException, which is reported as NETWORK_UNEXPECTED_ERROR.
                val timestamp = connection.getHeaderField("X-Current-Timestamp")?.toLong() ?: 0L
                val body = BufferedReader(InputStreamReader(connection.inputStream)).use { it.readText() }
                ApiResponse(body, timestamp)
            }
        } catch (e: Exception) {
            val errorType = when (e) {
                is CertificateException, is SSLHandshakeException, is SocketException, is MalformedURLException, is NullPointerException -> ChoiceError.NETWORK_CALL_FAILED
                is FileNotFoundException -> ChoiceError.NETWORK_FILE_NOT_FOUND_ERROR
                else -> ChoiceError.NETWORK_UNEXPECTED_ERROR
            }
            ChoiceCmp.callback?.onCmpError(errorType)
            throw ChoiceCmpException(errorType)
        }
    }

    suspend fun fetchBitmap(url: String): Bitmap {
        try {
           return withContext(Dispatchers.IO) {
                val con = URL(url).openConnection()
                con.getInputStream().use { BitmapFactory.decodeStream(it) }
            }
        } catch (e: Exception) {
            // Unlike the other methods, connection-level failures here are reported as
            // FAILED_LOGO_DOWNLOAD.
            val errorType = when (e) {
                is CertificateException, is SSLHandshakeException, is SocketException, is MalformedURLException, is NullPointerException -> ChoiceError.FAILED_LOGO_DOWNLOAD
                is FileNotFoundException -> ChoiceError.NETWORK_FILE_NOT_FOUND_ERROR
                else -> ChoiceError.NETWORK_UNEXPECTED_ERROR
            }
            ChoiceCmp.callback?.onCmpError(errorType)
            throw ChoiceCmpException(errorType)
        }
    }

    suspend fun postJson(url: String, body: String) {
        try {
            withContext(Dispatchers.IO) {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.setRequestProperty("Content-Type", "application/json")
                // doOutput must be set before outputStream is requested, or writing the body
                // fails.
                connection.doOutput = true

                OutputStreamWriter(connection.outputStream, "UTF-8").use { writer ->
                    writer.write(body)
                    writer.flush()
                }

                // Reading responseCode sends the request and waits for the status. Only 200
                // passes, so a 201 or 204 becomes an IOException reported as
                // NETWORK_UNEXPECTED_ERROR.
                val responseCode = connection.responseCode
                // Disconnecting before the status check releases the connection on both success
                // and failure.
                connection.disconnect()
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw IOException("HTTP error code: $responseCode")
                }
            }
        } catch (e: Exception) {
            val errorType = when (e) {
                is CertificateException, is SSLHandshakeException, is SocketException, is MalformedURLException, is NullPointerException -> ChoiceError.NETWORK_CALL_FAILED
                is FileNotFoundException -> ChoiceError.NETWORK_FILE_NOT_FOUND_ERROR
                else -> ChoiceError.NETWORK_UNEXPECTED_ERROR
            }
            ChoiceCmp.callback?.onCmpError(errorType)
            throw ChoiceCmpException(errorType)
        }
    }
}
