/*
 * Ad formats that can be named as distinct values.
 */
package com.calletra.sharedcore.domain_layer.adFormats

enum class Formats {
    BANNER,
    INTERSTITIAL,
    APP_OPEN_INTERSTITIAL,
    VIDEO_OUTSTREAM_BANNER,
    INFINITE_SCROLL,
    REWARDED_INTERSTITIAL,
    NATIVE
}
