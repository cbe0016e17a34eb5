// Stand-in for the Prebid Mobile SDK: the OpenRTB ad position.
package org.prebid.mobile.rendering.models

enum class AdPosition(val value: Int) {
    UNDEFINED(-1), UNKNOWN(0), ABOVE_THE_FOLD(1), LOCKED(2), BELOW_THE_FOLD(3), HEADER(4), FOOTER(5), SIDEBAR(6), FULLSCREEN(7)
}
