/*
 * Gives the infinite-scroll callbacks empty default bodies, so a publisher subclass overrides only
 * what it needs; each callback carries an itemIndex.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError

abstract class InfiniteScrollEventListener : InfiniteScrollEventListenerInternal {
    override fun onLoaded(itemIndex: Int) {
    }

    override fun onFailedToLoad(itemIndex: Int, error: R89LoadError) {
    }

    override fun onImpression(itemIndex: Int) {
    }

    override fun onClick(itemIndex: Int) {
    }

    override fun onLayoutChange(itemIndex: Int, width: Int, height: Int) {
    }
}
