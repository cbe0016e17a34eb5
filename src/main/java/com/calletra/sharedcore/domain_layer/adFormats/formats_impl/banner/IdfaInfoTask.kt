/*
 * Suspend task that fetches advertising-identifier info from the banner's IDFA factory, fitting
 * the same scope-taking function shape; the scope is unused.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner

import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import kotlinx.coroutines.CoroutineScope

internal class IdfaInfoTask(
    private val banner: R89Banner
) : suspend (CoroutineScope) -> IDFAFactory.IDFAInfo {
    override suspend fun invoke(scope: CoroutineScope): IDFAFactory.IDFAInfo {
        return banner.idfaFactory.getIDFAInfo()
    }
}
