/*
 * Drives a banner ad. configureAd reads the unit config into fields and a BannerAdConfiguration.
 * domainConfigureAd then lets the platform subclass build its view, adds the view to the wrapper,
 * reserves space and starts the refresh controller with requestAd as its callback. Each request
 * picks an ad unit, gathers the idfaFactory value and, for the adManagerUnitId unit only,
 * header-bidding demand, all concurrently on IO. It merges these with runtime, global and unit
 * key-values and hands the result to loadAd on Main. Events come in through internalEventListener,
 * which updates refresh, retry and frequency-cap state before notifying the publisher listener.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.collapsible.CollapsiblePosition
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidSignals
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.FormatRefreshController
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89AdSize
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89PrebidAdPosition
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.OnPaidEventListener
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.config.ConfigBuilder
import com.calletra.sharedcore.domain_layer.frequency_cap.IFrequencyCap
import com.calletra.sharedcore.domain_layer.internalToolBox.CoroutineManager
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.FormatConfigValidator
import com.calletra.sharedcore.domain_layer.third_party_libraries.R89ConsentStatus
import com.calletra.sharedcore.domain_layer.third_party_libraries.SerializationLibrary
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.IOptionSelector
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.OptionSelectorFactory
import com.calletra.sharedcore.domain_layer.wrapper_features.IR89Wrapper
import com.calletra.sharedcore.domain_layer.wrapper_features.R89WrapperViewportVisibilityChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * r89Wrapper receives the view and is shown, hidden and destroyed along with the banner.
 * frequencyCap is only counted on load. optionSelectorFactory is used only when an adMobUnitId is
 * configured.
 */
abstract class R89Banner(
    private val r89Wrapper: IR89Wrapper,
    private val frequencyCap: IFrequencyCap,
    private val serializationLibrary: SerializationLibrary,
    internal val idfaFactory: IDFAFactory,
    private val optionSelectorFactory: OptionSelectorFactory
) : R89AdObject() {

    /**
     * When this is null, requestAd uses an empty demand task in place of the amazonSlotId one.
     */
    internal var amazonSlotId: String? = null
    /**
     * Parsed from the required "sizeList". It sets the reserved space and is shared by both
     * configuration objects.
     */
    internal var r89SizeList: List<R89AdSize> = emptyList()
    /**
     * Stays null unless prebidConfigId is non-blank; while it is null, requestAd skips Prebid
     * demand.
     */
    internal var prebidConfiguration: BannerPrebidConfiguration? = null

    /**
     * lateinit: cacheConfigurationValues fills it, and domainConfigureAd, requestAd and
     * adUnitNameBy read it, so none of those may run before configureAd.
     */
    private lateinit var adConfiguration: BannerAdConfiguration
    private var adUnitCustomKeyValues: Map<String, String> = emptyMap()
    /**
     * Null when no adMobUnitId is configured; every request then goes to the adManagerUnitId unit.
     */
    private var adUnitSelector: IOptionSelector<String>? = null

    /**
     * Both start at -1, so the first real layout always counts as a change and reaches the
     * publisher.
     */
    private var lastWidth = -1
    private var lastHeight = -1

    /**
     * The controller is given a viewport visibility checker over the same wrapper the ad sits in.
     */
    private val refreshController = FormatRefreshController(R89WrapperViewportVisibilityChecker(r89Wrapper))
    /**
     * Each default below is kept when its config key is missing or unreadable; 30_000 ms is the
     * banner's own refresh default.
     */
    private var refreshInMillis = 30_000
    private var retryInMillis = FormatRefreshController.DEFAULT_RETRY_TIME_IN_MILLIS
    private var maxRetries = FormatRefreshController.DEFAULT_MAX_REFRESH_RETRIES
    private var longRetryInMillis = FormatRefreshController.DEFAULT_LONG_RETRY_TIME_IN_MILLIS

    /**
     * Optional publisher callbacks; each runs after the bookkeeping in internalEventListener and
     * is skipped while null.
     */
    internal var publisherEventListener: BannerEventListenerInternal? = null

    /**
     * Platform hook that builds the ad view from the parsed settings; domainConfigureAd calls it
     * before getView.
     */
    protected abstract fun configure(adConfig: BannerAdConfiguration)

    internal abstract suspend fun getAmazonDemand(tag: String, amazonSlotId: String, sizeList: List<R89AdSize>): Map<String, String>

    internal abstract suspend fun getPrebidDemand(tag: String, prebidConfig: BannerPrebidConfiguration): Map<String, String>

    internal abstract fun loadAd(tag: String, keyValuesToAdd: Map<String, String>, adUnitId: String)

    protected abstract fun getView(): Any

    protected abstract fun getViewId(): String

    protected abstract fun osInvalidate()

    protected abstract fun osDestroy()

    /**
     * Runs first inside configureAd. Only "sizeList" is read with a bare getData; every other key
     * goes through dataOrNull, so a missing or mistyped optional key just logs a warning and falls
     * back.
     */
    final override fun cacheConfigurationValues(adConfigObject: AdUnitConfigData) {
        gamUnitId = adConfigObject.gamUnitId
        pbConfigId = adConfigObject.prebidConfigId
        adUnitCustomKeyValues = adConfigObject.adUnitCustomKeyValues
        // Unlike the dataOrNull reads, anything getData throws here propagates out of configureAd.
        // For example, [[320,50],[300,250]] becomes the sizes 320x50 and 300x250.
        r89SizeList = sizeListFrom(adConfigObject.getData<List<List<Number>>>("sizeList"))

        amazonSlotId = dataOrNull(adConfigObject, "amazonSlotId")
        // Number.toInt truncates, so 1500.9 becomes 1500. The ?: keeps the current value, which is
        // 30_000 on the first run.
        refreshInMillis = dataOrNull<Number>(adConfigObject, "refreshTimeInMillis")?.toInt() ?: refreshInMillis
        retryInMillis = dataOrNull<Number>(adConfigObject, "retryTimeInMillis")?.toInt() ?: retryInMillis
        maxRetries = dataOrNull<Number>(adConfigObject, "maxRetries")?.toInt() ?: maxRetries
        longRetryInMillis = dataOrNull<Number>(adConfigObject, "longRetryTimeInMillis")?.toInt() ?: longRetryInMillis

        // With a blank Prebid config id, prebidConfiguration is left as it is, which is null on
        // the first run.
        if (adConfigObject.prebidConfigId.isNotBlank()) {
            val prebidGPIDWithUniqueId = dataOrNull<Boolean>(adConfigObject, "prebidGPIDWithUniqueID") ?: false
            // Signal API names must match enum names exactly. Unknown names are dropped, a missing
            // key means all APIs, and an empty list stays empty. With the unique-id flag, unit
            // "/1/home" and r89AdId 7 give the GPID "/1/home#7"; the id is -1 if not yet assigned.
            // An ad position matching no entry's value becomes UNDEFINED.
            prebidConfiguration = BannerPrebidConfiguration(
                pbConfigId = adConfigObject.prebidConfigId,
                sizeList = r89SizeList,
                r89PrebidSignalApi = dataOrNull<List<String>>(adConfigObject, "prebidSignalApi")
                    ?.mapNotNull { name -> R89PrebidSignals.Api.entries.firstOrNull { it.name == name } } ?: R89PrebidSignals.Api.entries,
                prebidGPID = if (prebidGPIDWithUniqueId) adConfigObject.gamUnitId + "#" + getBaseR89AdID() else adConfigObject.gamUnitId,
                prebidAdPosition = dataOrNull<Number>(adConfigObject, "prebidAdPosition")
                    ?.let { position -> R89PrebidAdPosition.entries.firstOrNull { it.value == position.toInt() } }
                    ?: R89PrebidAdPosition.UNDEFINED
            )
        }

        // A collapsiblePosition string that matches no enum name makes valueOf throw, and that
        // call is outside dataOrNull's catch. The flags default to false and the lists and map to
        // empty.
        adConfiguration = BannerAdConfiguration(
            isCollapsible = dataOrNull(adConfigObject, "isCollapsible") ?: false,
            collapsiblePosition = dataOrNull<String>(adConfigObject, "collapsiblePosition")?.let { CollapsiblePosition.valueOf(it) },
            publisherProvidedSignals = dataOrNull(adConfigObject, "gamPublisherProvidedSignals") ?: emptyMap(),
            gamContentUrl = dataOrNull(adConfigObject, "gamContentUrl"),
            gamNeighboringContentUrls = dataOrNull(adConfigObject, "gamNeighboringContentUrls") ?: emptyList(),
            adManagerUnitId = adConfigObject.gamUnitId,
            adMobUnitId = dataOrNull(adConfigObject, "adMobUnitId"),
            maxPotentialWidthInPx = dataOrNull<Number>(adConfigObject, "maxPotentialWidthInPx")?.toInt(),
            isInlineAdaptive = dataOrNull(adConfigObject, "isInlineAdaptive") ?: false,
            isAnchoredAdaptive = dataOrNull(adConfigObject, "isAnchoredAdaptive") ?: false,
            adaptiveMaxHeight = dataOrNull<Number>(adConfigObject, "adaptiveMaxHeight")?.toInt(),
            sizeList = r89SizeList
        )

        // A selector exists only when an adMobUnitId is set, and it then holds two options: the
        // gamUnitId and the adMobUnitId.
        adUnitSelector = adConfiguration.adMobUnitId?.let { adMobUnitId ->
            val adManagerProbability = dataOrNull<Number>(adConfigObject, "adManagerUnitSelectionProbability")
            val adMobProbability = dataOrNull<Number>(adConfigObject, "adMobUnitSelectionProbability")
            // Fixed probabilities need both keys; if only one is present, the UCB-one selector is
            // used instead.
            val selector: IOptionSelector<String> = if (adManagerProbability != null && adMobProbability != null) {
                optionSelectorFactory.createProbabilityOptionSelector<String>().also {
                    it.add(adConfigObject.gamUnitId)
                    it.update(adConfigObject.gamUnitId, adManagerProbability.toDouble())
                    it.add(adMobUnitId)
                    it.update(adMobUnitId, adMobProbability.toDouble())
                }
            } else {
                // Its cache is keyed by r89configId plus a version that defaults to 1. Both units
                // are added without any update call.
                optionSelectorFactory.createUCBOneOptionSelector<String>(
                    cacheName = adConfigObject.r89configId,
                    cacheVersion = dataOrNull<Number>(adConfigObject, "adUnitRevenueCacheVersion")?.toInt() ?: 1
                ).also {
                    it.add(adConfigObject.gamUnitId)
                    it.add(adMobUnitId)
                }
            }
            selector
        }
    }

    /**
     * Needs cacheConfigurationValues to have run, because configure reads the lateinit
     * adConfiguration. maxOf below throws NoSuchElementException on an empty size list, which
     * isInValidConfig treats as invalid.
     */
    final override fun domainConfigureAd(adConfigObject: AdUnitConfigData) {
        configure(adConfiguration)
        r89Wrapper.addAdView(getView())
        // Takes the largest width and the largest height, which may come from different sizes:
        // [[320,50],[300,250]] reserves 320x250.
        r89Wrapper.reserveSpace(r89SizeList.maxOf { it.width }, r89SizeList.maxOf { it.height })
        // Both timed refreshes and retries re-enter requestAd, so every reload picks a unit and
        // gathers demand again.
        refreshController.setUp(
            tag = TAG,
            autoRefreshInMillis = refreshInMillis,
            retryTimeInMillis = retryInMillis,
            maxRetriesTries = maxRetries,
            longRetryMillis = longRetryInMillis,
            onRefresh = ::requestAd,
            onRetry = ::requestAd
        )
        // The first request is made at configuration time; later ones arrive through the
        // controller callbacks.
        requestAd()
    }

    private fun requestAd() {
        // The unit is chosen on the calling thread, before the coroutine starts.
        val adUnitId = adUnitSelector?.select() ?: adConfiguration.adManagerUnitId

        // Key-value gathering runs on IO in the shared CoroutineManager scope; only the final load
        // switches to Main.
        CoroutineManager.r89Scope.launch(Dispatchers.IO) {
            // The idfaFactory lookup runs alongside the demand lookups rather than before them.
            val idfaDeferred = async(block = IdfaInfoTask(this@R89Banner))

            // Demand is fetched only when the adManagerUnitId unit is picked; an adMobUnitId pick
            // loads with no demand key-values.
            val demandKeyValues = if (adUnitId == adConfiguration.adManagerUnitId) {
                val amazonDeferred = async(
                    block = if (amazonSlotId != null) AmazonDemandKeyValuesTask(this@R89Banner, TAG) else EmptyDemandKeyValuesTask()
                )
                val prebidDeferred = async(
                    block = if (prebidConfiguration != null) PrebidDemandKeyValuesTask(this@R89Banner, TAG) else EmptyDemandKeyValuesTask()
                )
                // Both tasks run at once. If they share a key, the Prebid value replaces the
                // amazonSlotId one.
                amazonDeferred.await() + prebidDeferred.await()
            } else {
                emptyMap()
            }

            val runTimeKeyValues = mutableMapOf(
                "r89_idfa" to idfaDeferred.await().idfa,
                "r89_session_id" to R89SDKCommon.currentSessionId
            )
            // "r89_test_kv" is added only while R89SDKCommon.isDebug is true.
            if (R89SDKCommon.isDebug) runTimeKeyValues["r89_test_kv"] = "true"
            // Sets "btng_aprvd" to 1 or 0 according to consent, and leaves it out when no choice
            // exists.
            when (R89SDKCommon.bettingApproved) {
                R89ConsentStatus.CHOICE_DOESNT_EXIST -> {}
                R89ConsentStatus.GRANTED -> runTimeKeyValues["btng_aprvd"] = "1"
                R89ConsentStatus.DENIED -> runTimeKeyValues["btng_aprvd"] = "0"
            }

            // On duplicate keys, later maps win: demand beats unit custom values, which beat
            // global values, which beat runtime values. For example, a unit "section" overrides a
            // global "section".
            val customKeyValues = runTimeKeyValues + ConfigBuilder.getGlobalCustomKeyValues() + adUnitCustomKeyValues + demandKeyValues

            // Switches to Main for the load, and the coroutine waits there until
            // BannerLoadAdAction completes.
            withContext(Dispatchers.Main, BannerLoadAdAction(this@R89Banner, TAG, customKeyValues, adUnitId))
        }
    }

    /**
     * The adManagerUnitId is checked first, so if both ids are equal the label reads AdManager.
     * Any other id, including every id when adMobUnitId is null, reads Unknown.
     */
    internal fun adUnitNameBy(adUnitId: String): String = when (adUnitId) {
        adConfiguration.adManagerUnitId -> "AdManager($adUnitId)"
        adConfiguration.adMobUnitId -> "AdMob($adUnitId)"
        else -> "Unknown($adUnitId)"
    }

    /**
     * An invalidated banner ignores show; a valid one shows the wrapper in the new container and
     * resumes refresh.
     */
    final override fun show(newWrapper: Any?) {
        if (isValid()) {
            r89Wrapper.show(newWrapper)
            refreshController.startRefresh()
        }
    }

    /**
     * Stops the refresh controller first, then hides the wrapper; the valid flag is untouched, so
     * show works again afterwards.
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
     * Receives load, layout and user events for this banner. Each handler does its own
     * bookkeeping, then forwards to publisherEventListener if one is set.
     */
    internal val internalEventListener: BannerEventListenerInternal = object : BannerEventListenerInternal {
        // On load it fits the wrapper to the content, clears retry state, restarts refresh and
        // counts the frequency cap.
        override fun onLoaded() {
            r89Wrapper.wrapContent()
            refreshController.resetRetry()
            refreshController.startRefresh()
            // A full cap only logs an error; the loaded ad and the publisher callback still go
            // ahead.
            if (!frequencyCap.tryIncreaseCounter())
                R89LogUtil.e(TAG, "Frequency Cap reached, SHOULD NOT have loaded")
            publisherEventListener?.onLoaded()
            R89LogUtil.d(TAG, "Ad Loaded")
        }

        override fun onLayoutChange(width: Int, height: Int) {
            // Only real size changes are forwarded; repeated reports of the same width and height
            // are dropped.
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

    protected val internalPaidEventListener: OnPaidEventListener = object : OnPaidEventListener {
        override fun onPaidEvent(adUnitId: String?, value: Double, precisionType: Int, currencyCode: String) {
            // Events with no unit id, or with precision type 0, are ignored.
            if (adUnitId == null || precisionType == 0) return
            // Passes the value to the selector under that unit id; with no selector (no
            // adMobUnitId), the value is dropped.
            adUnitSelector?.update(adUnitId, value)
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
     * The parsed settings handed to configure for the platform view.
     */
    data class BannerAdConfiguration(
        val isCollapsible: Boolean,
        val collapsiblePosition: CollapsiblePosition?,
        val publisherProvidedSignals: Map<String, List<Int>>,
        val gamContentUrl: String?,
        val gamNeighboringContentUrls: List<String>,
        val adManagerUnitId: String,
        val adMobUnitId: String?,
        val maxPotentialWidthInPx: Int?,
        val isInlineAdaptive: Boolean,
        val isAnchoredAdaptive: Boolean,
        val adaptiveMaxHeight: Int?,
        val sizeList: List<R89AdSize>
    )

    /**
     * Built only when the Prebid config id is non-blank; it carries the settings for the Prebid
     * demand request.
     */
    data class BannerPrebidConfiguration(
        val pbConfigId: String,
        val sizeList: List<R89AdSize>,
        val r89PrebidSignalApi: List<R89PrebidSignals.Api>,
        val prebidGPID: String,
        val prebidAdPosition: R89PrebidAdPosition
    )

    /**
     * A banner config is rejected unless unitId is non-blank and getR89AdSizeList turns "sizeList"
     * into a non-empty list. A parse failure counts as missing.
     */
    companion object : FormatConfigValidator {
        private const val TAG = "R89Banner"

        /**
         * Uses the first two numbers of each entry as width and height, truncated to Int. An entry
         * with fewer than two numbers throws IndexOutOfBoundsException, and extra numbers are
         * ignored.
         */
        private fun sizeListFrom(sizes: List<List<Number>>): List<R89AdSize> =
            sizes.map { R89AdSize(it[0].toInt(), it[1].toInt()) }

        override fun isInValidConfig(adUnitConfigData: AdUnitConfigScheme, serializationLibrary: SerializationLibrary): Boolean {
            val sizeList = adUnitConfigData.data?.get("sizeList")
                ?.let { runCatching { serializationLibrary.getR89AdSizeList(it) }.getOrNull() }
            return adUnitConfigData.unitId.isNullOrBlank() || sizeList.isNullOrEmpty()
        }

        /**
         * Reports the unit id, whether it is blank, and the raw sizeList JSON.
         */
        override fun getErrorMessage(adUnitConfigData: AdUnitConfigScheme, serializationLibrary: SerializationLibrary): String =
            "Banner is invalid because: unitId: ${adUnitConfigData.unitId} is invalid?: ${adUnitConfigData.unitId.isNullOrBlank()} " +
                    "sizeList: ${adUnitConfigData.data?.get("sizeList")} must be a non empty list of [width, height]"
    }
}
