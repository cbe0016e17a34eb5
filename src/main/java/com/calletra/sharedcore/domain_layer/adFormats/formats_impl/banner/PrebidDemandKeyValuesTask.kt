/*
 * Suspend task that gets Prebid demand key-values from the banner, using its Prebid configuration
 * and the given tag.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner

import kotlinx.coroutines.CoroutineScope

internal class PrebidDemandKeyValuesTask(
    private val banner: R89Banner,
    private val tag: String
) : suspend (CoroutineScope) -> Map<String, String> {
    override suspend fun invoke(scope: CoroutineScope): Map<String, String> {
        // The non-null assertion throws if the banner has no Prebid configuration, so one must be
        // set first.
        val prebidConfiguration: R89Banner.BannerPrebidConfiguration = banner.prebidConfiguration!!

        return banner.getPrebidDemand(tag, prebidConfiguration)
    }
}
