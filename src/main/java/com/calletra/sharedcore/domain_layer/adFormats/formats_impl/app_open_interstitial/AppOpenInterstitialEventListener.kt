package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.app_open_interstitial

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError

abstract class AppOpenInterstitialEventListener: AppOpenInterstitialEventListenerInternal{
    override fun onLoaded() { /* nothing by default */ }

    override fun onFailedToLoad(error: R89LoadError) { /* nothing by default */ }

    override fun onImpression() { /* nothing by default */ }

    override fun onClick() { /* nothing by default */ }

    override fun onOpen() { /* nothing by default */ }

    override fun onAdFailedToShowFullScreen(errorMsg: String) { /* nothing by default */ }

    override fun onAdDismissedFullScreenContent() { /* nothing by default */ }
}
