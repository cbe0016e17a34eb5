/*
 * A single callback for when an ad is opened.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents

interface OpenEventListener {
    fun onOpen()
}
