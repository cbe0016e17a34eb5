/*
 * Adds two full-screen interstitial callbacks to the basic and open event listeners, so
 * implementers must handle all of them.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.BasicEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.OpenEventListener

interface InterstitialEventListenerInternal : BasicEventListener, OpenEventListener {
    fun onAdDismissedFullScreenContent()
    /**
     * The show failure arrives as a plain message string, not an error object.
     */
    fun onAdFailedToShowFullScreen(errorMsg: String)
}
