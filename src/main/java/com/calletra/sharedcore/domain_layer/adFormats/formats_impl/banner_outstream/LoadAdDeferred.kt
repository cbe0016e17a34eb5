package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream

/**
 * Suspending wrapper that passes all three arguments unchanged to loadAd.
 */
private suspend fun R89BannerVideoOutstream.loadAdDeferred(
    tag: String,
    keyValuesToAdd: Map<String, String>?,
    adUnitId: String
) {
    loadAd(
        tag = tag,
        keyValuesToAdd = keyValuesToAdd,
        adUnitId = adUnitId
    )
}
