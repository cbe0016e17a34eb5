// Stand-in for the Google Mobile Ads SDK (play-services-ads): the ad inspector's answer. The
// inspector has no screen here: it opens and closes at once on a test device, and fails elsewhere.
package com.google.android.gms.ads

class AdInspectorError(code: Int, message: String, domain: String) : AdError(code, message, domain) {
    companion object {
        const val ERROR_CODE_NOT_IN_TEST_MODE = 3
    }
}

fun interface OnAdInspectorClosedListener {
    fun onAdInspectorClosed(error: AdInspectorError?)
}
