/*
 * Gives the banner callbacks empty default bodies, so a publisher subclass overrides only the
 * callbacks it needs.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError

abstract class BannerEventListener : BannerEventListenerInternal {
    override fun onLoaded() {
    }

    override fun onLayoutChange(width: Int, height: Int) {
    }

    override fun onFailedToLoad(error: R89LoadError) {
    }

    override fun onClick() {
    }

    override fun onImpression() {
    }

    override fun onClose() {
    }

    override fun onOpen() {
    }
}
