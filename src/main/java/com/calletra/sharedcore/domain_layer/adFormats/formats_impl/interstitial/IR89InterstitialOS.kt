/*
 * Declares the interstitial contract: configure an ad object with identifiers, custom key-values
 * and an event listener, show it, and destroy it.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

internal interface IR89InterstitialOS {
    fun configureAdObject(
        tag: String,
        gamAdUnitId: String,
        prebidConfigId: String,
        internalEventListener: InterstitialEventListenerInternal,
        adUnitCustomKeyValues: Map<String, String>
    )

    /**
     * onError receives a failure description as a String.
     */
    fun show(onError: (String) -> Unit)

    fun destroy()
}
