package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError

/** The events of the ads of an infinite scroll, each with the item index its ad stands at. */
interface InfiniteScrollEventListenerInternal {
    fun onLoaded(itemIndex: Int)
    fun onFailedToLoad(itemIndex: Int, error: R89LoadError)
    fun onImpression(itemIndex: Int)
    fun onClick(itemIndex: Int)
    fun onLayoutChange(itemIndex: Int, width: Int, height: Int)
}
