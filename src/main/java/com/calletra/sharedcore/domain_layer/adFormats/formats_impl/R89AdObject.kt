/*
 * Base for every ad format. It keeps the validity flag, the impression flag, the numeric ad id and
 * the cached GAM and Prebid ids. It also fixes the configure order that subclasses rely on.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl

import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData

/** Base of every ad format the factory creates; [configureAd] caches the config and starts the ad. */
abstract class R89AdObject {
    /**
     * Starts true; the format subclasses check it in show and clear it in invalidate.
     */
    private var valid = true
    private var hasBeenImpressed = false

    internal var r89AdId: Int = -1

    var gamUnitId: String = ""
        protected set
    var pbConfigId: String = ""
        protected set

    fun isValid(): Boolean = valid

    fun setValid(valid: Boolean) {
        this.valid = valid
    }

    fun getBaseR89AdID(): Int = r89AdId

    fun setHasBeenImpressed(hasBeenImpressed: Boolean) {
        this.hasBeenImpressed = hasBeenImpressed
    }

    /**
     * Caching has to run first because domainConfigureAd reads the cached values.
     */
    internal fun configureAd(adConfigObject: AdUnitConfigData) {
        cacheConfigurationValues(adConfigObject)
        domainConfigureAd(adConfigObject)
    }

    abstract fun invalidate()

    abstract fun destroy()

    abstract fun domainConfigureAd(adConfigObject: AdUnitConfigData)

    abstract fun show(newWrapper: Any?)

    abstract fun hide()

    protected abstract fun cacheConfigurationValues(adConfigObject: AdUnitConfigData)
}
