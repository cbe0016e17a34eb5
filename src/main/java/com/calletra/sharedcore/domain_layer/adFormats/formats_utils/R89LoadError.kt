/*
 * Carries the message passed to BasicEventListener.onFailedToLoad.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_utils

data class R89LoadError(val message: String)
