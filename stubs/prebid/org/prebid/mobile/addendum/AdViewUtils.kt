// Stand-in for the Prebid Mobile SDK: finds a Prebid creative's size in an ad view's web views.
// The stand-in creatives hold no Prebid web view, so the search reports that none was found.
package org.prebid.mobile.addendum

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

class PbFindSizeError(val code: Int, val description: String)

object AdViewUtils {
    interface PbFindSizeListener {
        fun success(width: Int, height: Int)
        fun failure(error: PbFindSizeError)
    }

    @JvmStatic
    fun findPrebidCreativeSize(adView: View?, handler: PbFindSizeListener) {
        if (adView == null) return handler.failure(PbFindSizeError(1, "The ad view is null"))
        if (findWebView(adView) == null) handler.failure(PbFindSizeError(2, "No WebView in the ad view"))
        else handler.failure(PbFindSizeError(3, "No Prebid creative in the WebView"))
    }

    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
