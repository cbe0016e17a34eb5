package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream

import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory

/**
 * Delegates directly to idfaFactory, with no caching or fallback here.
 */
private suspend fun R89BannerVideoOutstream.idfaInfo(): IDFAFactory.IDFAInfo {
    return idfaFactory.getIDFAInfo()
}
