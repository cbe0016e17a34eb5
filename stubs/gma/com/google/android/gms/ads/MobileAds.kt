// Stand-in for the Google Mobile Ads SDK (play-services-ads): the SDK's global settings.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    var appVolume: Float = 1f
        private set
    var isAppMuted: Boolean = false
        private set
    private val registeredWebViews = mutableListOf<WebView>()
    var requestConfiguration: RequestConfiguration = RequestConfiguration.Builder().build()
        private set

    /** There are no mediation adapters here: the status map is empty. */
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        listener.onInitializationComplete(InitializationStatus(emptyMap<String, AdapterStatus>()))
    }

    @JvmStatic
    fun setAppVolume(volume: Float) {
        appVolume = volume
    }

    @JvmStatic
    fun setAppMuted(muted: Boolean) {
        isAppMuted = muted
    }

    @JvmStatic
    fun setRequestConfiguration(configuration: RequestConfiguration) {
        requestConfiguration = configuration
    }

    /**
     * Opens on a test device only, as a grey window over the app that a tap closes: the listener answers then, as the
     * SDK's inspector answers when it is closed. Elsewhere it logs, as the SDK does, how to make this one a test device.
     */
    @JvmStatic
    fun openAdInspector(context: Context, listener: OnAdInspectorClosedListener) {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "emulator"
        val deviceId = java.security.MessageDigest.getInstance("MD5").digest(androidId.toByteArray())
            .joinToString("") { "%02X".format(it) }
        if (deviceId in requestConfiguration.testDeviceIds) {
            val windows = context.getSystemService(WindowManager::class.java)!!
            val inspector = View(context).apply { setBackgroundColor(Color.DKGRAY) }
            inspector.setOnClickListener { windows.removeView(inspector); listener.onAdInspectorClosed(null) }
            return windows.addView(inspector, WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY))
        }
        Log.i("Ads", "Use RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList(\"$deviceId\")) to get test ads on this device.")
        listener.onAdInspectorClosed(
            AdInspectorError(AdInspectorError.ERROR_CODE_NOT_IN_TEST_MODE, "Ad inspector cannot be opened because the device is not in test mode.", AdRequestErrors.ERROR_DOMAIN)
        )
    }

    /** The debug menu (with its creative preview) is the SDK's own screen; here it only logs the ad unit it opens for. */
    @JvmStatic
    fun openDebugMenu(context: Context, adUnitId: String) {
        Log.i("Ads", "Debug menu opened for $adUnitId")
    }

    @JvmStatic
    fun registerWebView(webView: WebView) {
        registeredWebViews.add(webView)
    }
}
