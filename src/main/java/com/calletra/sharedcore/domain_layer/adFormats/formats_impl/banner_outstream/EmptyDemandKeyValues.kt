package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream

// Returns an empty map of demand key-values
private suspend fun R89BannerVideoOutstream.emptyDemandKeyValues() : Map<String,String> {
    // The returned map is read-only, so copy it before adding entries.
    return emptyMap()
}
