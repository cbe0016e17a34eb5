/*
 * Callback contract for reporting a consent screen's opening, closing, errors and button presses.
 */
package com.calletra.sharedcore.domain_layer.config.consentConfig

/**
 * CMP callbacks
 */
interface CMPEvents {
    fun onCMPClosed()
    fun onCMPOpened()
    fun onCMPNotOpened()
    fun onCMPError(sdkEventMessage: String)
    fun onCMPButtonClicked(buttonEvent: CMPButtonClicks)
}
