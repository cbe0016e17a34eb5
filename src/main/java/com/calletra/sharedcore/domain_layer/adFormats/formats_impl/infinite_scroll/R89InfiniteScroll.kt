/*
 * Places banner ads among list items at indices set by firstAdIndex and adFrequency, both read
 * from the unit's config. getAdForIndex creates one child banner per ad index on its first
 * request, stores it in childAds and configures it with a banner copy of that config; later
 * requests for the same index reuse it in the new wrapper. Each child reports through a
 * ChildAdListener that forwards to the item's own listener and, tagged with the index, to
 * publisherEventListener. show, hide, invalidate and destroy act on every stored child.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.R89Banner
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.FormatConfigValidator
import com.calletra.sharedcore.domain_layer.third_party_libraries.SerializationLibrary

/**
 * Banners among the items of a scrolling list: one at item [firstAdIndex], then one every
 * [adFrequency] items. Each is a banner of the infinite scroll's ad unit, made by [createChildBanner]
 * in the item's ad wrapper and reused when that item comes back.
 */
class R89InfiniteScroll internal constructor(
    private val createChildBanner: (wrapper: Any) -> R89Banner
) : R89AdObject() {

    /**
     * Set in cacheConfigurationValues; creating a child before that call throws, because this
     * lateinit value is read when the new banner is configured.
     */
    private lateinit var childAdUnitConfig: AdUnitConfigData
    private var adFrequency = DEFAULT_AD_FREQUENCY
    /**
     * With the default frequency of 5 this is 4, so ads stand at items 4, 9, 14 and so on.
     */
    private var firstAdIndex = DEFAULT_AD_FREQUENCY - 1
    /**
     * Keyed by item index; entries stay when hidden or invalidated and are removed only by
     * destroy.
     */
    private val childAds = mutableMapOf<Int, R89Banner>()

    internal var publisherEventListener: InfiniteScrollEventListenerInternal? = null

    final override fun cacheConfigurationValues(adConfigObject: AdUnitConfigData) {
        gamUnitId = adConfigObject.gamUnitId
        pbConfigId = adConfigObject.prebidConfigId
        childAdUnitConfig = adConfigObject.copy(format = Formats.BANNER)
        // A missing value keeps the current frequency, which is 5 on the first call.
        adFrequency = adConfigObject.getData<Number?>("adFrequency")?.toInt() ?: adFrequency
        // Defaults to one below the frequency just read: adFrequency 3 with no firstAdIndex gives
        // 2, so ads stand at items 2, 5, 8.
        firstAdIndex = adConfigObject.getData<Number?>("firstAdIndex")?.toInt() ?: (adFrequency - 1)
    }

    final override fun domainConfigureAd(adConfigObject: AdUnitConfigData) {}

    /**
     * The lower bound matters: with firstAdIndex 5 and adFrequency 5, item 0 gives (0 - 5) % 5 = 0
     * and would match without it. An adFrequency of 0 would throw here; the companion rejects such
     * configs.
     */
    fun isAdIndex(itemIndex: Int): Boolean = itemIndex >= firstAdIndex && (itemIndex - firstAdIndex) % adFrequency == 0

    /** Places the ad of [itemIndex] in [wrapper]; false when no ad stands at that item. */
    internal fun getAdForIndex(itemIndex: Int, wrapper: Any, childListener: BannerEventListenerInternal?): Boolean {
        if (!isValid() || !isAdIndex(itemIndex)) return false
        val existing = childAds[itemIndex]
        if (existing != null) {
            // Replaced on reuse so events reach the childListener passed with the current wrapper
            // instead of an earlier one.
            existing.publisherEventListener = ChildAdListener(itemIndex, childListener)
            existing.show(wrapper)
            return true
        }
        val banner = createChildBanner(wrapper)
        // Set before configureAd so events raised by the load are already forwarded.
        banner.publisherEventListener = ChildAdListener(itemIndex, childListener)
        childAds[itemIndex] = banner
        banner.configureAd(childAdUnitConfig)
        return true
    }

    fun hideAdForIndex(itemIndex: Int) {
        childAds[itemIndex]?.hide()
    }

    /**
     * Passes null, not newWrapper, to every child.
     */
    final override fun show(newWrapper: Any?) = childAds.values.forEach { it.show(null) }

    final override fun hide() = childAds.values.forEach { it.hide() }

    /**
     * Children stay in childAds, but from now on getAdForIndex returns false for every index.
     */
    final override fun invalidate() {
        setValid(false)
        childAds.values.forEach { it.invalidate() }
    }

    final override fun destroy() {
        childAds.values.forEach { it.destroy() }
        childAds.clear()
    }

    private inner class ChildAdListener(
        private val itemIndex: Int,
        private val childListener: BannerEventListenerInternal?
    ) : BannerEventListenerInternal {
        override fun onLoaded() {
            childListener?.onLoaded()
            publisherEventListener?.onLoaded(itemIndex)
        }

        override fun onFailedToLoad(error: R89LoadError) {
            childListener?.onFailedToLoad(error)
            publisherEventListener?.onFailedToLoad(itemIndex, error)
        }

        override fun onImpression() {
            childListener?.onImpression()
            publisherEventListener?.onImpression(itemIndex)
        }

        override fun onClick() {
            childListener?.onClick()
            publisherEventListener?.onClick(itemIndex)
        }

        override fun onLayoutChange(width: Int, height: Int) {
            childListener?.onLayoutChange(width, height)
            publisherEventListener?.onLayoutChange(itemIndex, width, height)
        }

        /**
         * The publisher listener has no close or open events, so these reach only the item's
         * listener.
         */
        override fun onClose() {
            childListener?.onClose()
        }

        override fun onOpen() {
            childListener?.onOpen()
        }
    }

    companion object : FormatConfigValidator {
        private const val DEFAULT_AD_FREQUENCY = 5

        override fun isInValidConfig(adUnitConfigData: AdUnitConfigScheme, serializationLibrary: SerializationLibrary): Boolean {
            // An absent or unreadable adFrequency counts as 5 and passes.
            val adFrequency = adUnitConfigData.getData<Number>("adFrequency").getOrNull()?.toInt() ?: DEFAULT_AD_FREQUENCY
            return R89Banner.isInValidConfig(adUnitConfigData, serializationLibrary) || adFrequency <= 0
        }

        override fun getErrorMessage(adUnitConfigData: AdUnitConfigScheme, serializationLibrary: SerializationLibrary): String =
            "Infinite scroll is invalid because: adFrequency ${adUnitConfigData.data?.get("adFrequency")} must be above 0, and its banner: " +
                    R89Banner.getErrorMessage(adUnitConfigData, serializationLibrary)
    }
}
