/*
 * Wraps an existing WebView in a new full-size FrameLayout and detaches it from whatever parent it
 * has first, so the same WebView can be moved into the new container.
 */
package net.norrorel.cm_sdk_android_v3

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

class WebViewContainer(private val webView: WebView) {
    fun createContainer(context: Context): FrameLayout {
        return FrameLayout(context).apply {
            addWebViewSafely(this)
        }
    }

    private fun addWebViewSafely(container: FrameLayout) {
        // Adding a view that still has a parent throws, so it is removed from its parent first;
        // any exception is only logged, and the container is then returned empty.
        try {
            (webView.parent as? ViewGroup)?.removeView(webView)
            container.addView(
                webView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ),
            )
        } catch (e: Exception) {
            Log.e("CMP SDK", "Error adding webview")
        }
    }
}
