// Stand-in for the Google Mobile Ads SDK (play-services-ads): the ad inspector's answer. On a test
// device the inspector is a grey window over the app (MobileAds.openAdInspector) and answers when
// it is closed; elsewhere it fails at once.
package com.google.android.gms.ads

class AdInspectorError(code: Int, message: String, domain: String) : AdError(code, message, domain) {
    companion object {
        const val ERROR_CODE_NOT_IN_TEST_MODE = 3
    }
}

fun interface OnAdInspectorClosedListener {
    fun onAdInspectorClosed(error: AdInspectorError?)
}
