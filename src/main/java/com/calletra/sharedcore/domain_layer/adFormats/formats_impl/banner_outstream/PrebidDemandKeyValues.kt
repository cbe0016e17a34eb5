package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream

/**
 * Throws NullPointerException if prebidConfiguration is null, so call this only once it is set.
 */
private suspend fun R89BannerVideoOutstream.prebidDemandKeyValues(
    tag: String
) = getPrebidDemand(tag, prebidConfiguration!!)
