/*
 * Holds an ad's width and height as a value compared by its fields.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_utils

data class R89AdSize(val width: Int, val height: Int)
