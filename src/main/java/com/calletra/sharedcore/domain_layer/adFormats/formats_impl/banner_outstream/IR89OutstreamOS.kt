/*
 * Declares an outstream video banner object whose concrete code each platform supplies through
 * Kotlin's expect/actual mechanism, behind an interface that common code can use. Callers pass
 * configureAdObject an event listener, ad unit, size, optional Prebid config id and optional
 * key-values, then call loadAd.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream

import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListenerInternal

/**
 * Each platform target must provide a matching actual class with a no-argument constructor.
 */
internal expect class R89BannerVideoOutstreamObject() : IR89OutstreamOS {
    override val viewId: String
    override val view: Any
    override fun configureAdObject(
        internalEventListener: BannerEventListenerInternal,
        gamUnitId: String,
        width: Int,
        height: Int,
        pbConfigId: String?,
        customKeyValues: Map<String, String>?
    )
    override fun loadAd(tag: String?)
    override fun invalidate()
    override fun destroy()
}

internal interface IR89OutstreamOS {
    val viewId : String
    val view : Any

    fun configureAdObject(
        internalEventListener: BannerEventListenerInternal,
        gamUnitId : String,
        width: Int,
        height: Int,
        pbConfigId : String?,
        customKeyValues : Map<String, String>?
    )

    fun loadAd(tag: String?)
    fun invalidate()
    fun destroy()
}
