/*
 * Loads a rewarded ad from the Ad Manager unit or, when the config names one, an AdMob unit,
 * choosing between them with a selector from createUCBOneOptionSelector that is updated by paid
 * events. cacheConfigurationValues builds the Prebid video configuration, the Google ad
 * configuration and that selector; domainConfigureAd hands the Google configuration to the
 * platform subclass and then requests an ad. requestAd picks the unit id, gathers IDFA and, for
 * the Ad Manager unit only, Prebid demand on an IO coroutine, merges them with runtime and custom
 * key-values and loads on the main thread. Events return through internalEventListener, which
 * tracks the loaded state and forwards to publisherEventListener; afterInterstitial runs when a
 * show attempt ends.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidMimes
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidSignals
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.PrebidVideoSignals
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A rewarded ad: it loads once configured; [show] shows it when loaded, and the publisher's
 * callback runs once the ad is closed or can not be shown.
 */
abstract class R89RewardedInterstitial(
    private val frequencyCap: IFrequencyCap,
    internal val idfaFactory: IDFAFactory,
    private val optionSelectorFactory: OptionSelectorFactory
) : R89AdObject() {

    /**
     * Null unless a non-blank prebidConfigId was cached; requestAd then never asks for Prebid
     * demand.
     */
    internal var prebidConfiguration: RewardedPrebidConfiguration? = null
    /**
     * Set in cacheConfigurationValues; domainConfigureAd and the unit-id checks read it, so that
     * call must have run first.
     */
    private lateinit var adConfiguration: RewardedGoogleAdConfiguration
    private var adUnitCustomKeyValues: Map<String, String> = emptyMap()
    /**
     * Null when the config has no adMobUnitId, so every request uses the Ad Manager unit id.
     */
    private var adUnitSelector: IOptionSelector<String>? = null
    private var loaded = false

    internal var publisherEventListener: RewardedInterstitialEventListenerInternal? = null
    internal var afterInterstitial: () -> Unit = {}

    /**
     * Subclass hook that receives the Google ad configuration; domainConfigureAd calls it just
     * before requestAd.
     */
    protected abstract fun configure(adConfig: RewardedGoogleAdConfiguration)

    internal abstract suspend fun getPrebidDemand(tag: String, prebidConfig: RewardedPrebidConfiguration): Map<String, String>

    internal abstract fun loadAd(tag: String, adUnitId: String, keyValuesToAdd: Map<String, String>)

    protected abstract fun osShow(onError: (errorMessage: String) -> Unit)

    protected abstract fun osDestroy()

    /**
     * Let subclasses tell which of the two configured units an ad unit id belongs to.
     */
    protected fun isAdManagerUnitId(adUnitId: String) = adConfiguration.adManagerUnitId == adUnitId

    protected fun isAdMobUnitId(adUnitId: String) = adConfiguration.adMobUnitId == adUnitId

    final override fun cacheConfigurationValues(adConfigObject: AdUnitConfigData) {
        gamUnitId = adConfigObject.gamUnitId
        pbConfigId = adConfigObject.prebidConfigId
        adUnitCustomKeyValues = adConfigObject.adUnitCustomKeyValues

        // Built only for a non-blank prebidConfigId; unlike the interstitial's, it also carries
        // the plcmnt signal.
        if (adConfigObject.prebidConfigId.isNotBlank()) {
            val signals = PrebidVideoSignals(TAG, adConfigObject)
            prebidConfiguration = RewardedPrebidConfiguration(
                pbConfigId = adConfigObject.prebidConfigId,
                r89PrebidMimeTypes = signals.mimes,
                r89PrebidSignalPlacement = signals.placement,
                r89PrebidSignalPlcmnt = signals.plcmnt,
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

        // Each optional entry goes through dataOrNull, so a missing or unreadable value becomes
        // null, or an empty map or list where a default is given.
        adConfiguration = RewardedGoogleAdConfiguration(
            adManagerUnitId = adConfigObject.gamUnitId,
            adMobUnitId = dataOrNull(adConfigObject, "adMobUnitId"),
            publisherProvidedSignals = dataOrNull(adConfigObject, "gamPublisherProvidedSignals") ?: emptyMap(),
            gamContentUrl = dataOrNull(adConfigObject, "gamContentUrl"),
            gamNeighboringContentUrls = dataOrNull(adConfigObject, "gamNeighboringContentUrls") ?: emptyList()
        )

        // Only with an AdMob unit id is there a choice to make, and the selector gets both ids as
        // its options.
        adUnitSelector = adConfiguration.adMobUnitId?.let { adMobUnitId ->
            optionSelectorFactory.createUCBOneOptionSelector<String>(
                cacheName = adConfigObject.r89configId,
                cacheVersion = dataOrNull<Number>(adConfigObject, "adUnitRevenueCacheVersion")?.toInt() ?: 1
            ).also {
                it.add(adConfigObject.gamUnitId)
                it.add(adMobUnitId)
            }
        }
    }

    /**
     * The subclass receives the configuration before the request starts.
     */
    final override fun domainConfigureAd(adConfigObject: AdUnitConfigData) {
        configure(adConfiguration)
        requestAd()
    }

    private fun requestAd() {
        // With both ids as options the selector returns one of them; without a selector, or if it
        // returns null, the Ad Manager unit id is used.
        val adUnitId = adUnitSelector?.select() ?: adConfiguration.adManagerUnitId

        CoroutineManager.r89Scope.launch(Dispatchers.IO) {
            // Unlike the interstitial, IDFA and Prebid demand are fetched one after the other, not
            // concurrently.
            val idfa = IdfaInfoTask(this@R89RewardedInterstitial).idfaInfo()
            // Prebid demand is fetched only for the Ad Manager unit: if the selector picked the
            // AdMob id, demandKeyValues is empty.
            val demandKeyValues = if (isAdManagerUnitId(adUnitId) && prebidConfiguration != null) {
                PrebidDemandKeyValuesTask(this@R89RewardedInterstitial, TAG).prebidDemandKeyValues()
            } else {
                emptyMap()
            }

            val runTimeKeyValues = mutableMapOf("r89_idfa" to idfa.idfa, "r89_session_id" to R89SDKCommon.currentSessionId)
            if (R89SDKCommon.isDebug) runTimeKeyValues["r89_test_kv"] = "true"
            // No recorded choice adds no key; granted sets btng_aprvd to 1 and denied to 0.
            when (R89SDKCommon.bettingApproved) {
                R89ConsentStatus.CHOICE_DOESNT_EXIST -> {}
                R89ConsentStatus.GRANTED -> runTimeKeyValues["btng_aprvd"] = "1"
                R89ConsentStatus.DENIED -> runTimeKeyValues["btng_aprvd"] = "0"
            }
            // Later maps win on duplicate keys, so Prebid demand overrides unit custom values,
            // which override global ones, which override runtime values.
            val customKeyValues = runTimeKeyValues + ConfigBuilder.getGlobalCustomKeyValues() + adUnitCustomKeyValues + demandKeyValues

            // The load runs on the main thread with the unit id chosen before the coroutine
            // started.
            withContext(Dispatchers.Main) {
                LoadAdTask(this@R89RewardedInterstitial, TAG, adUnitId, customKeyValues).run()
            }
        }
    }

    final override fun show(newWrapper: Any?) {
        // When not loaded or invalidated, afterInterstitial runs at once so the caller goes on
        // without the ad.
        if (!isValid() || !loaded) {
            R89LogUtil.w(TAG, "Rewarded ad is not loaded, it can not be shown")
            afterInterstitial()
            return
        }
        osShow { error ->
            R89LogUtil.e(TAG, error)
            afterInterstitial()
        }
    }

    final override fun hide() {}

    final override fun invalidate() {
        setValid(false)
    }

    final override fun destroy() {
        osDestroy()
    }

    internal val internalEventListener: RewardedInterstitialEventListenerInternal =
        object : RewardedInterstitialEventListenerInternal {
            override fun onLoaded() {
                loaded = true
                // A false result from the frequency cap is only logged; the ad stays loaded and
                // the publisher is still told.
                if (!frequencyCap.tryIncreaseCounter())
                    R89LogUtil.e(TAG, "Frequency Cap reached, SHOULD NOT have loaded")
                publisherEventListener?.onLoaded()
            }

            override fun onFailedToLoad(error: R89LoadError) {
                R89LogUtil.e(TAG, "Ad Failed to Load with error: $error")
                publisherEventListener?.onFailedToLoad(error)
            }

            override fun onRewardEarned(rewardAmount: Int, rewardType: String) {
                publisherEventListener?.onRewardEarned(rewardAmount, rewardType)
            }

            override fun onAdDismissedFullScreenContent() {
                // Cleared so show refuses the spent ad until the next load.
                loaded = false
                publisherEventListener?.onAdDismissedFullScreenContent()
                afterInterstitial()
            }

            override fun onAdFailedToShowFullScreen(errorMsg: String) {
                loaded = false
                publisherEventListener?.onAdFailedToShowFullScreen(errorMsg)
                afterInterstitial()
            }

            override fun onImpression() {
                // Marks this ad object as impressed before forwarding.
                setHasBeenImpressed(true)
                publisherEventListener?.onImpression()
            }

            override fun onClick() {
                publisherEventListener?.onClick()
            }

            override fun onOpen() {
                publisherEventListener?.onOpen()
            }
        }

    /**
     * Paid events feed the selector: the value earned is credited to the unit id that earned it.
     */
    protected val internalPaidEventListener: OnPaidEventListener = object : OnPaidEventListener {
        override fun onPaidEvent(adUnitId: String?, value: Double, precisionType: Int, currencyCode: String) {
            // Events with no unit id or a precision type of 0 are dropped and leave the selector
            // unchanged.
            if (adUnitId == null || precisionType == 0) return
            adUnitSelector?.update(adUnitId, value)
        }
    }

    /**
     * Any exception from reading the key is logged as a warning and turned into null.
     */
    private fun <T> dataOrNull(adConfigObject: AdUnitConfigData, key: String): T? = try {
        adConfigObject.getData<T?>(key)
    } catch (e: Exception) {
        R89LogUtil.w(TAG, e.toString())
        null
    }

    /**
     * What the platform subclass needs to request from Ad Manager or AdMob, handed over in
     * configure.
     */
    data class RewardedGoogleAdConfiguration(
        val adManagerUnitId: String,
        val adMobUnitId: String?,
        val publisherProvidedSignals: Map<String, List<Int>>,
        val gamContentUrl: String?,
        val gamNeighboringContentUrls: List<String>
    )

    /**
     * Like the interstitial's Prebid configuration, but with placement nullable and an added
     * plcmnt signal.
     */
    data class RewardedPrebidConfiguration(
        val pbConfigId: String,
        val r89PrebidMimeTypes: List<R89PrebidMimes>,
        val r89PrebidSignalPlacement: R89PrebidSignals.Placement?,
        val r89PrebidSignalPlcmnt: R89PrebidSignals.Plcmnt?,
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
        private const val TAG = "R89RewardedInterstitial"

        /**
         * Only unitId is checked: a null or blank one makes the config invalid.
         */
        override fun isInValidConfig(adUnitConfigData: AdUnitConfigScheme, serializationLibrary: SerializationLibrary): Boolean =
            adUnitConfigData.unitId.isNullOrBlank()

        override fun getErrorMessage(adUnitConfigData: AdUnitConfigScheme, serializationLibrary: SerializationLibrary): String =
            "Rewarded is invalid because: unitId: ${adUnitConfigData.unitId} is invalid?: ${adUnitConfigData.unitId.isNullOrBlank()}"
    }
}
