package com.calletra.sharedcore.domain_layer.wrapper_features

/** The publisher's container of an ad view. Views are typed Any so the domain needs no platform class. */
interface IR89Wrapper {
    fun addAdView(adView: Any)
    fun reserveSpace(width: Int, height: Int)
    fun show(newWrapper: Any?)
    fun hide()
    fun destroy()
    fun wrapContent()
    fun isVisibleInViewport(): Boolean
}
