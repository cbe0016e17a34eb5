/*
 * Loads a full-screen interstitial whose targeting key-values combine runtime values, global and
 * unit custom key-values, and optional Amazon and Prebid demand. cacheConfigurationValues stores
 * the unit ids, the Amazon slot id and the Prebid video configuration that domainConfigureAd reads
 * when it fetches demand on an IO coroutine before calling the platform subclass's loadAd on the
 * main thread. The subclass reports back through internalEventListener, which tracks whether an ad
 * is loaded and forwards events to publisherEventListener. show displays a loaded ad, and
 * afterInterstitial runs when the attempt ends in dismissal, a show failure or a refusal to show.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidMimes
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidSignals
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * An interstitial: it loads once configured with its Amazon and Prebid demand; [show] shows it when
 * loaded, and the publisher's callback runs once it is closed or can not be shown.
 */
abstract class R89Interstitial(
    private val frequencyCap: IFrequencyCap,
    internal val idfaFactory: IDFAFactory
) : R89AdObject() {

    /**
     * Null when the config has no readable amazonSlotId; domainConfigureAd then skips the Amazon
     * fetch, whose !! relies on this check.
     */
    internal var amazonSlotId: String? = null
    /**
     * Null until a non-blank prebidConfigId is cached; domainConfigureAd then skips the Prebid
     * fetch.
     */
    internal var prebidConfiguration: InterstitialPrebidConfiguration? = null
    private var adUnitCustomKeyValues: Map<String, String> = emptyMap()
    /**
     * True from onLoaded until the ad is dismissed or fails to show; show refuses while it is
     * false.
     */
    private var loaded = false

    internal var publisherEventListener: InterstitialEventListenerInternal? = null
    /**
     * Runs whenever a show attempt ends: on refusal, on a show error, on dismissal or on a failed
     * full-screen show.
     */
    internal var afterInterstitial: () -> Unit = {}

    /**
     * Platform subclasses supply the two demand fetches, whose key-value maps are merged into the
     * load's targeting, plus loading, showing and destroying.
     */
    internal abstract suspend fun getAmazonDemand(tag: String, amazonSlotId: String): Map<String, String>

    internal abstract suspend fun getPrebidDemand(tag: String, prebidConfig: InterstitialPrebidConfiguration): Map<String, String>

    internal abstract fun loadAd(tag: String, adUnitId: String, keyValuesToAdd: Map<String, String>)

    protected abstract fun osShow(onError: (errorMessage: String) -> Unit)

    protected abstract fun osDestroy()

    final override fun cacheConfigurationValues(adConfigObject: AdUnitConfigData) {
        gamUnitId = adConfigObject.gamUnitId
        pbConfigId = adConfigObject.prebidConfigId
        adUnitCustomKeyValues = adConfigObject.adUnitCustomKeyValues
        // A read failure is logged and treated as no slot id, so configuration goes on without
        // Amazon demand.
        amazonSlotId = try {
            adConfigObject.getData<String?>("amazonSlotId")
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            null
        }

        if (adConfigObject.prebidConfigId.isNotBlank()) {
            val signals = PrebidVideoSignals(TAG, adConfigObject)
            // With gpidWithUniqueId the GPID gets this ad's base id after a '#': unit id "unitA"
            // and base id "abc" give "unitA#abc"; otherwise it is the unit id alone.
            prebidConfiguration = InterstitialPrebidConfiguration(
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

    final override fun domainConfigureAd(adConfigObject: AdUnitConfigData) {
        // Captured before launching, so the load uses the unit id held when configuration began.
        val adUnitId = gamUnitId
        CoroutineManager.r89Scope.launch(Dispatchers.IO) {
            // All three fetches start before any await, so they run concurrently and the wait is
            // that of the slowest, not their sum.
            val idfaDeferred = async(block = R89InterstitialIdfaInfoFetch(this@R89Interstitial))
            // The empty block keeps the later await and merge unchanged when a source isn't
            // configured.
            val amazonDeferred = async(
                block = if (amazonSlotId != null) R89InterstitialAmazonDemandFetch(this@R89Interstitial, TAG)
                else R89InterstitialEmptyDemandKeyValues()
            )
            val prebidDeferred = async(
                block = if (prebidConfiguration != null) R89InterstitialPrebidDemandFetch(this@R89Interstitial, TAG)
                else R89InterstitialEmptyDemandKeyValues()
            )

            val runTimeKeyValues = mutableMapOf("r89_idfa" to idfaDeferred.await().idfa, "r89_session_id" to R89SDKCommon.currentSessionId)
            if (R89SDKCommon.isDebug) runTimeKeyValues["r89_test_kv"] = "true"
            // No recorded choice adds no key; granted sets btng_aprvd to 1 and denied to 0.
            when (R89SDKCommon.bettingApproved) {
                R89ConsentStatus.CHOICE_DOESNT_EXIST -> {}
                R89ConsentStatus.GRANTED -> runTimeKeyValues["btng_aprvd"] = "1"
                R89ConsentStatus.DENIED -> runTimeKeyValues["btng_aprvd"] = "0"
            }
            // Kotlin's map + lets the right-hand map win on duplicate keys, so demand overrides
            // custom values, which override runtime ones: a global r89_test_kv of false beats the
            // debug true.
            val customKeyValues = runTimeKeyValues + ConfigBuilder.getGlobalCustomKeyValues() + adUnitCustomKeyValues +
                    amazonDeferred.await() + prebidDeferred.await()

            // loadAd is called on the main thread once every key-value is ready.
            withContext(Dispatchers.Main, R89InterstitialLoadAdWithKeyValues(this@R89Interstitial, TAG, adUnitId, customKeyValues))
        }
    }

    final override fun show(newWrapper: Any?) {
        // Not loaded or invalidated: afterInterstitial still runs so the caller's flow goes on
        // without the ad.
        if (!isValid() || !loaded) {
            R89LogUtil.w(TAG, "Interstitial is not loaded, it can not be shown")
            afterInterstitial()
            return
        }
        osShow { error ->
            R89LogUtil.e(TAG, error)
            afterInterstitial()
        }
    }

    final override fun hide() {}

    /**
     * Only clears validity; a loaded ad can then no longer be shown, since show checks isValid.
     */
    final override fun invalidate() {
        setValid(false)
    }

    final override fun destroy() {
        osDestroy()
    }

    internal val internalEventListener: InterstitialEventListenerInternal = object : InterstitialEventListenerInternal {
        override fun onLoaded() {
            loaded = true
            // A false result is only logged; the ad stays loaded and the publisher is still told.
            if (!frequencyCap.tryIncreaseCounter())
                R89LogUtil.e(TAG, "Frequency Cap reached, SHOULD NOT have loaded")
            publisherEventListener?.onLoaded()
        }

        override fun onFailedToLoad(error: R89LoadError) {
            R89LogUtil.e(TAG, "Ad Failed to Load with error: $error")
            publisherEventListener?.onFailedToLoad(error)
        }

        override fun onAdDismissedFullScreenContent() {
            // Cleared so show refuses the spent ad, then the caller's continuation runs.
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
            // Marks this ad object as impressed before the publisher hears of it.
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
     * Prebid video parameters, built from PrebidVideoSignals at configuration time and passed to
     * getPrebidDemand.
     */
    data class InterstitialPrebidConfiguration(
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
        private const val TAG = "R89Interstitial"

        /**
         * Only unitId is checked: a null or blank one makes the config invalid.
         */
        override fun isInValidConfig(adUnitConfigData: AdUnitConfigScheme, serializationLibrary: SerializationLibrary): Boolean =
            adUnitConfigData.unitId.isNullOrBlank()

        override fun getErrorMessage(adUnitConfigData: AdUnitConfigScheme, serializationLibrary: SerializationLibrary): String =
            "Interstitial is invalid because: unitId: ${adUnitConfigData.unitId} is invalid?: ${adUnitConfigData.unitId.isNullOrBlank()}"
    }
}
