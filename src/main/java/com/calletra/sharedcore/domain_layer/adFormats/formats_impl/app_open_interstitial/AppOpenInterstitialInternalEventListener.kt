/*
 * Forwards every app-open interstitial event to one optional outer listener, so the caller can
 * keep a fixed receiver and swap or clear the real one later. Each override uses a safe call, so
 * events arriving while no listener is set are dropped silently.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.app_open_interstitial

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError

internal class AppOpenInterstitialInternalEventListener : AppOpenInterstitialEventListener() {
    private var listener: AppOpenInterstitialEventListener? = null

    override fun onAdFailedToShowFullScreen(errorMsg: String) {
        listener?.onAdFailedToShowFullScreen(errorMsg)
    }

    override fun onAdDismissedFullScreenContent() {
        listener?.onAdDismissedFullScreenContent()
    }

    override fun onLoaded() {
        listener?.onLoaded()
    }

    override fun onFailedToLoad(error: R89LoadError) {
        listener?.onFailedToLoad(error)
    }

    override fun onImpression() {
        listener?.onImpression()
    }

    override fun onClick() {
        listener?.onClick()
    }

    override fun onOpen() {
        listener?.onOpen()
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding for later events.
     */
    fun setListener(listener: AppOpenInterstitialEventListener?) {
        this.listener = listener
    }
}
