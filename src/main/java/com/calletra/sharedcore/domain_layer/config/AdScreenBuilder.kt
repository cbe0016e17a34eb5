package com.calletra.sharedcore.domain_layer.config

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.AdPlaceScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.AdScreenScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.ScreenEventScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag.WrapperScheme
import com.calletra.sharedcore.domain_layer.adFormats.Formats

/**
 * Collects the ad places of one screen. Each add call appends one entry and returns this builder,
 * so calls chain, and entries keep call order. Adding the same tag twice gives two entries.
 */
class AdScreenBuilder(val isFragment: Boolean, val screenName: String) {

    private val adPlacesList = ArrayList<AdPlaceScheme>()

    /**
     * Builds the screen scheme from the places added so far. Places added after this call are not
     * part of the returned scheme's construction.
     */
    internal fun getAdScreenData(): AdScreenScheme {
        return AdScreenScheme(isFragment, screenName, adPlacesList)
    }

    /**
     * Adds ad configuration for video outstream
     * @param wrapperTag: String, tag of wrapper that will contain the ad [Requested]
     * @param getAllWithTag: Boolean, whether to use [ViewUtils.getViewWithTagStrict] or [ViewUtils.getViewWithTag] to get wrapper
     * @param wrapperRelativePositionInside: Boolean, whether the ad should be inside the wrapper
     * @param wrapperRelativePositionAfter: Boolean, whether the ad should be after or before the wrapper (Only used if wrapperRelativePositionInside = false).
     * */
    fun addOutstream(
        wrapperTag: String,
        getAllWithTag: Boolean,
        wrapperRelativePositionInside: Boolean,
        wrapperRelativePositionAfter: Boolean = false
    ): AdScreenBuilder {
        // Every format uses a fixed config id from ConfigBuilder, not one chosen by the caller.
        return addAdFormat(
            ConfigBuilder.VIDEO_OUTSTREAM_TEST_R89_CONFIG_ID,
            wrapperTag,
            getAllWithTag,
            wrapperRelativePositionInside,
            wrapperRelativePositionAfter,
            Formats.VIDEO_OUTSTREAM_BANNER
        )
    }

    /**
     * Adds ad configuration for Banner
     * @param wrapperTag: String, tag of wrapper that will contain the ad [Requested]
     * @param getAllWithTag: Boolean, whether to use [ViewUtils.getViewWithTagStrict] or [ViewUtils.getViewWithTag] to get wrapper
     * @param wrapperRelativePositionInside: Boolean, whether the ad should be inside the wrapper
     * @param wrapperRelativePositionAfter: Boolean, whether the ad should be after or before the wrapper (Only used if wrapperRelativePositionInside = false).
     * */
    fun addBanner(
        wrapperTag: String,
        getAllWithTag: Boolean,
        wrapperRelativePositionInside: Boolean,
        wrapperRelativePositionAfter: Boolean = false
    ): AdScreenBuilder {
        return addAdFormat(
            ConfigBuilder.BANNER_TEST_R89_CONFIG_ID,
            wrapperTag,
            getAllWithTag,
            wrapperRelativePositionInside,
            wrapperRelativePositionAfter,
            Formats.BANNER
        )
    }

    /**
     * Adds ad configuration for Interstitial
     * @param eventsToTrackTo: String, Event name that will fire Interstitial request [Requested]
     * @param eventsToTrackButton: String, Button name that will show Interstitial (Only enabled after successful request) [Requested]
     * */
    fun addInterstitial(
        eventsToTrackTo: String?,
        eventsToTrackButton: String?,
    ): AdScreenBuilder {
        // Interstitials have no wrapper. Both event names go into a single screen event, and
        // either may be null.
        val screenEvents = listOf(ScreenEventScheme(eventsToTrackTo, eventsToTrackButton))
        val adPlaceScheme = AdPlaceScheme(
            r89configId = ConfigBuilder.INTERSTITIAL_TEST_R89_CONFIG_ID,
            adFormat = Formats.INTERSTITIAL,
            wrapperData = null,
            eventsToTrack = screenEvents,
            dataMapValue = null
        )
        adPlacesList.add(adPlaceScheme)
        return this
    }

    /**
     * Adds ad configuration for Infinite Scroll
     * @param infiniteScrollParentTag: String, tag of parent inside which the items wrapper is (Recycler View Container) [Requested]
     * @param infiniteScrollItemWrapper: String, tag of item wrapper [Requested]
     * */
    fun addInfiniteScroll(
        infiniteScrollParentTag: String,
        infiniteScrollItemWrapper: String
    ): AdScreenBuilder {
        // The parent is always looked up non-strictly and the ad goes inside it. The item wrapper
        // tag is passed only through dataMapValue, under the key "infiniteScrollItemWrapper".
        val adPlaceScheme = AdPlaceScheme(
            r89configId = ConfigBuilder.INFINITE_SCROLL_TEST_R89_CONFIG_ID,
            adFormat = Formats.INFINITE_SCROLL,
            wrapperData = WrapperScheme(
                wrapperTag = infiniteScrollParentTag,
                getAllWithTag = false,
                relativePos = WrapperScheme.WrapperRelativePosition.INSIDE
            ),
            eventsToTrack = null,
            dataMapValue = mapOf("infiniteScrollItemWrapper" to infiniteScrollItemWrapper)
        )
        adPlacesList.add(adPlaceScheme)
        return this
    }

    /**
     * getAllWithTag is passed straight through as the wrapper data's getAllWithTag.
     */
    private fun addAdFormat(
        configId: String,
        wrapperTag: String,
        getAllWithTag: Boolean,
        wrapperRelativePositionInside: Boolean,
        wrapperRelativePositionAfter: Boolean = false,
        adFormat: Formats
    ): AdScreenBuilder {
        val adPlaceScheme = AdPlaceScheme(
            r89configId = configId,
            adFormat = adFormat,
            wrapperData = if (wrapperRelativePositionInside) {
                WrapperScheme(
                    wrapperTag = wrapperTag,
                    getAllWithTag = getAllWithTag,
                    relativePos = WrapperScheme.WrapperRelativePosition.INSIDE
                )
            } else {
                // Only reached when inside is false. The default after = false yields BEFORE.
                if (wrapperRelativePositionAfter) {
                    WrapperScheme(
                        wrapperTag = wrapperTag,
                        getAllWithTag = getAllWithTag,
                        relativePos = WrapperScheme.WrapperRelativePosition.AFTER
                    )
                } else {
                    WrapperScheme(
                        wrapperTag = wrapperTag,
                        getAllWithTag = getAllWithTag,
                        relativePos = WrapperScheme.WrapperRelativePosition.BEFORE
                    )
                }
            },
            eventsToTrack = null,
            dataMapValue = null
        )
        adPlacesList.add(adPlaceScheme)
        return this
    }
}
