/*
 * Drives a video outstream ad of one fixed size. configureAd caches the width, height, demand ids,
 * refresh settings and Prebid video signals. domainConfigureAd then configures the platform view
 * at that size, adds it to the wrapper, reserves the space and starts the refresh controller, with
 * requestAd as both the refresh and retry callback. Each request gathers the idfaFactory value and
 * both kinds of demand concurrently on IO, merges them with runtime, global and unit key-values,
 * and loads gamUnitId on Main. Events come in through internalEventListener, which updates
 * refresh, retry and cap state before telling the publisher.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.FormatRefreshController
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.PrebidVideoSignals
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89PrebidAdPosition
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.config.ConfigBuilder
import com.calletra.sharedcore.domain_layer.frequency_cap.IFrequencyCap
import com.calletra.sharedcore.domain_layer.internalToolBox.CoroutineManager
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.FormatConfigValidator
import com.calletra.sharedcore.domain_layer.third_party_libraries.R89ConsentStatus
import com.calletra.sharedcore.domain_layer.third_party_libraries.SerializationLibrary
import com.calletra.sharedcore.domain_layer.wrapper_features.IR89Wrapper
import com.calletra.sharedcore.domain_layer.wrapper_features.R89WrapperViewportVisibilityChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A video outstream banner of one size ([desiredAdWidth] x [desiredAdHeight] dp) in the publisher's wrapper. */
abstract class R89BannerVideoOutstream(
    private val r89Wrapper: IR89Wrapper,
    private val frequencyCap: IFrequencyCap,
    internal val idfaFactory: IDFAFactory
) : R89AdObject() {

    /**
     * Both come from the required "width" and "height" keys and stay 0 until
     * cacheConfigurationValues runs.
     */
    internal var desiredAdWidth: Int = 0
    internal var desiredAdHeight: Int = 0
    /**
     * When this is null, requestAd skips getAmazonDemand and uses an empty map.
     */
    internal var amazonSlotId: String? = null
    /**
     * Stays null unless prebidConfigId is non-blank; while it is null, Prebid demand is skipped.
     */
    internal var prebidConfiguration: OutstreamPrebidConfiguration? = null
    private var adUnitCustomKeyValues: Map<String, String> = emptyMap()
    /**
     * Both start at -1, so the first layout report always reaches the publisher.
     */
    private var lastWidth = -1
    private var lastHeight = -1

    private val refreshController = FormatRefreshController(R89WrapperViewportVisibilityChecker(r89Wrapper))
    /**
     * Only the refresh time and max retries are configurable here; the retry and long-retry times
     * stay at the controller defaults.
     */
    private var refreshInMillis = 30_000
    private var maxRetries = FormatRefreshController.DEFAULT_MAX_REFRESH_RETRIES

    /**
     * Optional publisher callbacks, called after the internal bookkeeping and skipped while null.
     */
    internal var publisherEventListener: BannerEventListenerInternal? = null

    /**
     * Platform hook that builds the view for the unit at the given size; it runs before getView.
     */
    protected abstract fun configure(adUnitId: String, width: Int, height: Int)

    internal abstract suspend fun getAmazonDemand(tag: String, amazonSlotId: String, width: Int, height: Int): Map<String, String>

    internal abstract suspend fun getPrebidDemand(tag: String, prebidConfig: OutstreamPrebidConfiguration): Map<String, String>

    internal abstract fun loadAd(tag: String, keyValuesToAdd: Map<String, String>?, adUnitId: String)

    protected abstract fun getView(): Any

    protected abstract fun osInvalidate()

    protected abstract fun osDestroy()

    /**
     * Runs first inside configureAd. width and height use a bare getData, so anything it throws
     * propagates out of configureAd; the optional keys go through dataOrNull and keep their
     * defaults.
     */
    final override fun cacheConfigurationValues(adConfigObject: AdUnitConfigData) {
        gamUnitId = adConfigObject.gamUnitId
        pbConfigId = adConfigObject.prebidConfigId
        adUnitCustomKeyValues = adConfigObject.adUnitCustomKeyValues
        // Number.toInt truncates, so 320.7 becomes 320.
        desiredAdWidth = adConfigObject.getData<Number>("width").toInt()
        desiredAdHeight = adConfigObject.getData<Number>("height").toInt()
        amazonSlotId = dataOrNull(adConfigObject, "amazonSlotId")
        refreshInMillis = dataOrNull<Number>(adConfigObject, "refreshTimeInMillis")?.toInt() ?: refreshInMillis
        maxRetries = dataOrNull<Number>(adConfigObject, "maxRetries")?.toInt() ?: maxRetries

        // With a blank Prebid config id, prebidConfiguration is left as it is, which is null on
        // the first run.
        if (adConfigObject.prebidConfigId.isNotBlank()) {
            // Every video signal value comes from a PrebidVideoSignals object built over the same
            // config.
            val signals = PrebidVideoSignals(TAG, adConfigObject)
            // When gpidWithUniqueId holds, the GPID gets "#" and r89AdId appended: unit "/1/video"
            // with id 3 gives "/1/video#3". The id is -1 if not yet assigned.
            prebidConfiguration = OutstreamPrebidConfiguration(
                pbConfigId = adConfigObject.prebidConfigId,
                r89PrebidMimeTypes = signals.mimes,
                r89PrebidSignalPlacement = signals.placement,
                r89PrebidSignalApi = signals.api,
                r89MaxBitrate = signals.maxBitrate,
                r89MinBitrate = signals.minBitrate,
                r89MaxDuration = signals.maxDuration,
                r89MinDuration = signals.minDuration,
                r89PrebidSignalPlaybackMethod = signals.playbackMethod,
                r89PrebidSignalProtocols = signals.protocols,
                r89PrebidAdPosition = signals.adPosition,
                prebidGPID = if (signals.gpidWithUniqueId) adConfigObject.gamUnitId + "#" + getBaseR89AdID() else adConfigObject.gamUnitId
            )
        }
    }

    /**
     * configure needs the cached unit id and size, and the wrapper receives the view only after it
     * is configured.
     */
    final override fun domainConfigureAd(adConfigObject: AdUnitConfigData) {
        configure(gamUnitId, desiredAdWidth, desiredAdHeight)
        r89Wrapper.addAdView(getView())
        // Reserves exactly the configured size; width 320 and height 180 reserve 320x180.
        r89Wrapper.reserveSpace(desiredAdWidth, desiredAdHeight)
        // Both refreshes and retries re-enter requestAd, so every reload gathers demand again.
        refreshController.setUp(
            tag = TAG,
            autoRefreshInMillis = refreshInMillis,
            retryTimeInMillis = FormatRefreshController.DEFAULT_RETRY_TIME_IN_MILLIS,
            maxRetriesTries = maxRetries,
            longRetryMillis = FormatRefreshController.DEFAULT_LONG_RETRY_TIME_IN_MILLIS,
            onRefresh = ::requestAd,
            onRetry = ::requestAd
        )
        // The first request is made at configuration time.
        requestAd()
    }

    /**
     * There is no unit selection here: every request loads gamUnitId and always asks for demand
     * when its id or config is set.
     */
    private fun requestAd() {
        CoroutineManager.r89Scope.launch(Dispatchers.IO) {
            // The three lookups run concurrently; each demand lookup falls back to an empty map
            // when its id or config is absent.
            val idfaDeferred = async { idfaInfo() }
            val amazonDeferred = async { if (amazonSlotId != null) amazonDemandKeyValues(TAG) else emptyDemandKeyValues() }
            val prebidDeferred = async { if (prebidConfiguration != null) prebidDemandKeyValues(TAG) else emptyDemandKeyValues() }

            // Runtime values are the looked-up "r89_idfa" and the current session id.
            val runTimeKeyValues = mutableMapOf("r89_idfa" to idfaDeferred.await().idfa, "r89_session_id" to R89SDKCommon.currentSessionId)
            if (R89SDKCommon.isDebug) runTimeKeyValues["r89_test_kv"] = "true"
            // Sets "btng_aprvd" to 1 or 0 according to consent, and leaves it out when no choice
            // exists.
            when (R89SDKCommon.bettingApproved) {
                R89ConsentStatus.CHOICE_DOESNT_EXIST -> {}
                R89ConsentStatus.GRANTED -> runTimeKeyValues["btng_aprvd"] = "1"
                R89ConsentStatus.DENIED -> runTimeKeyValues["btng_aprvd"] = "0"
            }
            // On duplicate keys, later maps win: Prebid beats getAmazonDemand, which beats unit
            // custom values, then global values, then runtime values.
            val customKeyValues = runTimeKeyValues + ConfigBuilder.getGlobalCustomKeyValues() + adUnitCustomKeyValues +
                    amazonDeferred.await() + prebidDeferred.await()

            // Only the load runs on Main, and the coroutine waits for it.
            withContext(Dispatchers.Main) { loadAdDeferred(TAG, customKeyValues, gamUnitId) }
        }
    }

    // Throws NullPointerException if amazonSlotId is null, so call this only once it is set.
    private suspend fun amazonDemandKeyValues(tag: String) = getAmazonDemand(tag, amazonSlotId!!, desiredAdWidth, desiredAdHeight)

    // Returns an empty map of demand key-values
    private fun emptyDemandKeyValues(): Map<String, String> = emptyMap()

    /**
     * Suspends until idfaFactory answers; its idfa becomes "r89_idfa".
     */
    private suspend fun idfaInfo(): IDFAFactory.IDFAInfo = idfaFactory.getIDFAInfo()

    // Passes all three arguments unchanged to loadAd.
    private fun loadAdDeferred(tag: String, keyValuesToAdd: Map<String, String>?, adUnitId: String) {
        loadAd(tag = tag, keyValuesToAdd = keyValuesToAdd, adUnitId = adUnitId)
    }

    // Throws NullPointerException if prebidConfiguration is null, so call this only once it is set.
    private suspend fun prebidDemandKeyValues(tag: String) = getPrebidDemand(tag, prebidConfiguration!!)

    /**
     * An invalidated ad ignores show; a valid one shows the wrapper in the new container and
     * resumes refresh.
     */
    final override fun show(newWrapper: Any?) {
        if (isValid()) {
            r89Wrapper.show(newWrapper)
            refreshController.startRefresh()
        }
    }

    /**
     * Stops refresh before hiding the wrapper; the valid flag is untouched, so show works again
     * afterwards.
     */
    final override fun hide() {
        refreshController.stopRefresh()
        r89Wrapper.hide()
    }

    /**
     * Sets valid to false, so show does nothing until setValid(true); osInvalidate runs last.
     */
    final override fun invalidate() {
        hide()
        setValid(false)
        osInvalidate()
    }

    /**
     * Stops refresh, destroys the wrapper and calls osDestroy, but leaves the valid flag as it
     * was.
     */
    final override fun destroy() {
        refreshController.stopRefresh()
        r89Wrapper.destroy()
        osDestroy()
    }

    /**
     * Receives load, layout and user events for this ad. Each handler does its own bookkeeping,
     * then forwards to publisherEventListener if one is set.
     */
    internal val internalEventListener: BannerEventListenerInternal = object : BannerEventListenerInternal {
        // On load it fits the wrapper to the content, clears retry state, restarts refresh and
        // counts the frequency cap.
        override fun onLoaded() {
            r89Wrapper.wrapContent()
            refreshController.resetRetry()
            refreshController.startRefresh()
            // A full cap only logs an error; the ad and the publisher callback still go ahead.
            if (!frequencyCap.tryIncreaseCounter())
                R89LogUtil.e(TAG, "Frequency Cap reached, SHOULD NOT have loaded")
            publisherEventListener?.onLoaded()
        }

        override fun onLayoutChange(width: Int, height: Int) {
            // Only real size changes are forwarded; repeated identical sizes are dropped.
            if (width != lastWidth || height != lastHeight) {
                lastWidth = width
                lastHeight = height
                publisherEventListener?.onLayoutChange(width, height)
            }
        }

        override fun onFailedToLoad(error: R89LoadError) {
            R89LogUtil.e(TAG, "Ad Failed to Load with error: $error")
            // Every failure asks the controller to retry; when reTry returns true, a long retry is
            // started as well.
            if (refreshController.reTry()) refreshController.startLongRetry()
            publisherEventListener?.onFailedToLoad(error)
        }

        override fun onImpression() {
            // The impressed flag is set before the publisher hears of the impression.
            setHasBeenImpressed(true)
            publisherEventListener?.onImpression()
        }

        override fun onClick() {
            publisherEventListener?.onClick()
        }

        override fun onClose() {
            publisherEventListener?.onClose()
        }

        override fun onOpen() {
            publisherEventListener?.onOpen()
        }
    }

    /**
     * Any exception from getData is logged as a warning and turned into null, so callers supply
     * their own default with ?:.
     */
    private fun <T> dataOrNull(adConfigObject: AdUnitConfigData, key: String): T? = try {
        adConfigObject.getData<T?>(key)
    } catch (e: Exception) {
        R89LogUtil.w(TAG, e.toString())
        null
    }

    /**
     * The video settings for the Prebid demand request; built only when the Prebid config id is
     * non-blank.
     */
    data class OutstreamPrebidConfiguration(
        val pbConfigId: String,
        val r89PrebidMimeTypes: List<R89PrebidMimes>,
        val r89PrebidSignalPlacement: R89PrebidSignals.Placement,
        val r89PrebidSignalApi: List<R89PrebidSignals.Api>,
        val r89MaxBitrate: Int,
        val r89MinBitrate: Int,
        val r89MaxDuration: Int,
        val r89MinDuration: Int,
        val r89PrebidSignalPlaybackMethod: List<R89PrebidSignals.PlaybackMethod>,
        val r89PrebidSignalProtocols: List<R89PrebidSignals.Protocols>,
        val r89PrebidAdPosition: R89PrebidAdPosition,
        val prebidGPID: String
    )

    companion object : FormatConfigValidator {
        private const val TAG = "R89BannerVideoOutstream"

        /**
         * Invalid when unitId is null or blank, or when "width" or "height" fails to read: data is
         * null, the key is missing, or the value is not a Number.
         */
        override fun isInValidConfig(adUnitConfigData: AdUnitConfigScheme, serializationLibrary: SerializationLibrary): Boolean =
            adUnitConfigData.unitId.isNullOrBlank() ||
                    adUnitConfigData.getData<Number>("width").isFailure || adUnitConfigData.getData<Number>("height").isFailure

        /**
         * Reports the unit id, whether it is blank, and the raw width and height JSON.
         */
        override fun getErrorMessage(adUnitConfigData: AdUnitConfigScheme, serializationLibrary: SerializationLibrary): String =
            "Video outstream is invalid because: unitId: ${adUnitConfigData.unitId} is invalid?: ${adUnitConfigData.unitId.isNullOrBlank()} " +
                    "width: ${adUnitConfigData.data?.get("width")} height: ${adUnitConfigData.data?.get("height")} must be numbers"
    }
}
