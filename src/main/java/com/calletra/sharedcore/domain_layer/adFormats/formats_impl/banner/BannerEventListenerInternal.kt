/*
 * Banner event callbacks that merge the shared basic, close and open events, and add a notice
 * carrying the banner's new width and height after a layout change.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.BasicEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.CloseEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.OpenEventListener

interface BannerEventListenerInternal: BasicEventListener,
    CloseEventListener, OpenEventListener {
    fun onLayoutChange(width: Int, height: Int)
}
