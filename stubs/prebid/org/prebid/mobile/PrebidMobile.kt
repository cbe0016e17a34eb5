// Stand-in for the Prebid Mobile SDK (not served by Maven Central): only the members the ad SDK
// calls. initializeSdk checks the Prebid Server's status endpoint, as the SDK does; there is no
// bidder here, so demand requests answer "no bids".
package org.prebid.mobile

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL
import org.prebid.mobile.api.data.InitializationStatus

class Host private constructor(val hostUrl: String) {
    companion object {
        @JvmStatic
        fun createCustomHost(url: String) = Host(url)
    }
}

fun interface SdkInitializationListener {
    fun onInitializationComplete(status: InitializationStatus)
}

object PrebidMobile {
    var prebidServerAccountId: String = ""
        private set
    var prebidServerHost: Host? = null
        private set
    var timeoutMillis: Int = 2000
        private set
    private var customStatusEndpoint: String? = null

    @JvmStatic
    fun setPrebidServerAccountId(accountId: String) {
        prebidServerAccountId = accountId
    }

    @JvmStatic
    fun setPrebidServerHost(host: Host) {
        prebidServerHost = host
    }

    @JvmStatic
    fun setTimeoutMillis(timeout: Int) {
        timeoutMillis = timeout
    }

    @JvmStatic
    fun setCustomStatusEndpoint(url: String) {
        customStatusEndpoint = url
    }

    /** GETs the status endpoint (custom, or the host's /status) and reports on the main thread. */
    @JvmStatic
    fun initializeSdk(context: Context, listener: SdkInitializationListener) {
        val statusUrl = customStatusEndpoint ?: prebidServerHost?.hostUrl?.let { URL(URL(it), "/status").toString() }
        Thread {
            val status = try {
                val connection = URL(statusUrl).openConnection() as HttpURLConnection
                connection.connectTimeout = timeoutMillis
                connection.readTimeout = timeoutMillis
                val code = connection.responseCode
                connection.disconnect()
                if (code in 200..299) InitializationStatus.SUCCEEDED else InitializationStatus.SERVER_STATUS_WARNING
            } catch (e: Exception) {
                InitializationStatus.FAILED
            }
            Handler(Looper.getMainLooper()).post { listener.onInitializationComplete(status) }
        }.start()
    }
}
