package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream

/**
 * Throws NullPointerException if amazonSlotId is null, so call this only once it is set.
 */
private suspend fun R89BannerVideoOutstream.amazonDemandKeyValues(
    tag: String
) = getAmazonDemand(tag, amazonSlotId!!, desiredAdWidth, desiredAdHeight)
