/*
 * Event callbacks for an app-open interstitial: the shared basic and open events, plus notices
 * that full-screen display failed with a message or was dismissed.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.app_open_interstitial

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.BasicEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.OpenEventListener

internal interface AppOpenInterstitialEventListenerInternal : BasicEventListener , OpenEventListener {
    fun onAdFailedToShowFullScreen(errorMsg: String)
    fun onAdDismissedFullScreenContent()
}
