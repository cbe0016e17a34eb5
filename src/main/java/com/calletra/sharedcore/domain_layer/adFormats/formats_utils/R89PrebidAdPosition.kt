/*
 * Ad positions with integer codes; PrebidVideoSignals picks one by its code, UNDEFINED by default.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_utils

enum class R89PrebidAdPosition(val value: Int) {
    UNDEFINED(-1),
    UNKNOWN(0),
    ABOVE_THE_FOLD(1),
    LOCKED(2),
    BELOW_THE_FOLD(3),
    HEADER(4),
    FOOTER(5),
    SIDEBAR(6),
    FULLSCREEN(7)
}
