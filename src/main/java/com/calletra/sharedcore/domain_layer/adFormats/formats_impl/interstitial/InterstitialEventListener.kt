/*
 * Public listener base whose callbacks all do nothing, so a subclass overrides only the
 * interstitial events it cares about.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError

public abstract class InterstitialEventListener : InterstitialEventListenerInternal {
    override fun onLoaded() {}
    /**
     * Load failures arrive as an R89LoadError and are ignored unless overridden.
     */
    override fun onFailedToLoad(error: R89LoadError) {}
    override fun onImpression() {}
    override fun onOpen() {}
    override fun onClick() {}
    override fun onAdDismissedFullScreenContent() {}
    override fun onAdFailedToShowFullScreen(errorMsg: String) {}
}
