/*
 * Wraps the banner's load call as a suspend function taking a scope. The scope is ignored, and the
 * tag, key-values and ad unit are fixed at construction.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner

import kotlinx.coroutines.CoroutineScope

internal class BannerLoadAdAction(
    private val banner: R89Banner,
    private val tag: String,
    private val keyValuesToAdd: Map<String, String>,
    private val adUnitId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        banner.loadAd(tag, keyValuesToAdd, adUnitId)
    }
}
