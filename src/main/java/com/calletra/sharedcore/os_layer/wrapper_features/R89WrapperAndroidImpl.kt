/*
 * Keeps one ad view inside a publisher ViewGroup. addAdView detaches the view from any previous
 * parent and adds it, and show can move it to a new wrapper. hide, reserveSpace and wrapContent
 * change only the wrapper. destroy removes the view and forgets it, after which show does nothing.
 */
package com.calletra.sharedcore.os_layer.wrapper_features

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.calletra.sharedcore.domain_layer.wrapper_features.IR89Wrapper

/** The publisher's ViewGroup that holds an ad view. Sizes given to [reserveSpace] are in dp. */
class R89WrapperAndroidImpl(private var wrapper: ViewGroup) : IR89Wrapper {
    private var adView: View? = null

    override fun addAdView(adView: Any) {
        val view = adView as View
        (view.parent as? ViewGroup)?.removeView(view)
        this.adView = view
        wrapper.addView(view)
    }

    override fun reserveSpace(width: Int, height: Int) {
        // dp are turned into pixels with the screen density and truncated. For example, 320 x 50
        // at density 2.75 becomes 880 x 137 px.
        val density = wrapper.resources.displayMetrics.density
        wrapper.minimumWidth = (width * density).toInt()
        wrapper.minimumHeight = (height * density).toInt()
    }

    override fun show(newWrapper: Any?) {
        val view = adView ?: return
        // Only a different ViewGroup moves the ad. Null, the current wrapper, or any other type
        // just makes the current wrapper visible.
        if (newWrapper is ViewGroup && newWrapper !== wrapper) {
            (view.parent as? ViewGroup)?.removeView(view)
            // Later hide, destroy and visibility checks act on the new wrapper.
            wrapper = newWrapper
            wrapper.addView(view)
        }
        wrapper.visibility = View.VISIBLE
    }

    override fun hide() {
        // GONE also releases the wrapper's layout space.
        wrapper.visibility = View.GONE
    }

    override fun destroy() {
        adView?.let(wrapper::removeView)
        adView = null
    }

    override fun wrapContent() {
        wrapper.minimumWidth = 0
        wrapper.minimumHeight = 0
    }

    /**
     * True only when the wrapper and all its ancestors are visible and some part of it is on
     * screen.
     */
    override fun isVisibleInViewport(): Boolean = wrapper.isShown && wrapper.getGlobalVisibleRect(Rect())
}
