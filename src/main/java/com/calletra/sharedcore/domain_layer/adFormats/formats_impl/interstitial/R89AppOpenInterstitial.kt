/*
 * Runs an app-open full-screen ad whose platform work (configure, load, show, destroy, demand
 * fetches) is left to a subclass. cacheConfigurationValues turns the ad unit config into Prebid
 * and ad configurations and picks an ad-unit selector. show() then enables the ad, subscribes to
 * app lifecycle events and starts a load. Each load gathers key-values on the IO dispatcher and
 * passes them to the subclass on Main. The subclass reports results through internalEventListener,
 * which updates the shared loading/showing flags, counters and the two timers that the foreground
 * and background handlers read to decide whether to show, reload or wait. cacheConfigurationValues
 * must run before show, because reloadAd does nothing while adConfiguration is null.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.app_open_interstitial.AppOpenInterstitialEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidMimes
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidSignals
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89PrebidAdPosition
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.OnPaidEventListener
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEvent
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEventsCallBacks
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.config.ConfigBuilder
import com.calletra.sharedcore.domain_layer.frequency_cap.IFrequencyCap
import com.calletra.sharedcore.domain_layer.internalToolBox.CoroutineManager
import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89Date
import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory
import com.calletra.sharedcore.domain_layer.internalToolBox.timer.R89Timer
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.FormatConfigValidator
import com.calletra.sharedcore.domain_layer.third_party_libraries.R89ConsentStatus
import com.calletra.sharedcore.domain_layer.third_party_libraries.SerializationLibrary
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.IOptionSelector
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.OptionSelectorFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * frequencyCap is counted once per successful load, dateFactory stamps load times for expiry
 * checks, and appLifecycleTracker delivers the foreground/background events that drive showing.
 */
abstract class R89AppOpenInterstitial(
    private val frequencyCap: IFrequencyCap,
    internal val idfaFactory: IDFAFactory,
    private val dateFactory: R89DateFactory,
    private val appLifecycleTracker: AppLifecycleTracker,
    private val optionSelectorFactory: OptionSelectorFactory,
) : R89AdObject() {

    /**
     * loading and finishLoadingCycle are set to true/false by reloadAd and flipped by onLoaded or
     * onFailedToLoad. The lifecycle handlers read loading && !finishLoadingCycle as a request in
     * flight and then do nothing.
     */
    private var loading = false
    /**
     * Set before osShow and by onOpen/onImpression, and cleared on dismiss or a failed show. While
     * it is true, foreground and background events neither show nor reload.
     */
    private var isShowing = false
    private var finishLoadingCycle = false

    /**
     * Becomes true in onOpen and false only in hide. Until it is true, the rest threshold in
     * appForeground is not applied.
     */
    private var hasBeenShown = false

    /**
     * Stamped in onLoaded. While it is null, isTimeUntilAdExpirationInMillisElapsed returns false.
     */
    private var loadTime: R89Date? = null
    /**
     * Goes up by one on each load failure and back to 0 on a successful load or hide.
     * runOrScheduleAdLoad compares it with maxRetriesIfFailsToLoad to choose the retry delay.
     */
    private var currentFailedToLoadCount = 0

    /**
     * Gates onLoaded, onFailedToLoad and the reloads after a dismiss or a failed show, so
     * callbacks that arrive after hide() change no load state.
     */
    private var isEnabled = false

    /**
     * Built in cacheConfigurationValues from the config values or their defaults.
     */
    internal var prebidConfiguration: AppOpenInterstitialPrebidConfiguration? = null
    internal var amazonSlotId: String? = null

    /**
     * Stays null until cacheConfigurationValues finishes. reloadAd returns early without it, and
     * isAdManagerUnitId/isAdMobUnitId return false.
     */
    private var adConfiguration: AppOpenInterstitialAdConfiguration? = null


    private var adUnitCustomKeyValues: Map<String, String> = mapOf()

    /**
     * Kept across loads. Each load rewrites its keys, and in the merge in loadAd the later maps
     * override these on duplicate keys.
     */
    private val runTimeKeyValues = mutableMapOf<String, String>()

    /**
     * Called by reloadAd right before every load, with the current ad configuration.
     */
    protected abstract fun configure(adConfig: AppOpenInterstitialAdConfiguration)

    internal var publisherEventListener: AppOpenInterstitialEventListenerInternal? = null

    /**
     * Goes up on every foreground event before any check, and is reset to 0 after a dismiss, a
     * rest skip or hide. Because it starts at 1, the first foreground makes it 2, which meets the
     * default show threshold of 1.
     */
    private var currentForegroundEvents = 1
    /**
     * Counts the show chances skipped since the last open. onOpen and hide reset it to 0.
     */
    private var currentForegroundEventsRested = 0

    /**
     * Null when no AdMob unit is configured. loadAd then falls back to adManagerUnitId.
     */
    private var adUnitSelector: IOptionSelector<String>? = null

    /**
     * These defaults hold until cacheConfigurationValues reads numeric replacements. 30_000 and
     * 120_000 ms are 30 s and 2 min retry delays, and 14_400_000 ms is a four-hour ad lifetime.
     */
    private var maxRetriesIfFailsToLoad = 2
    private var retryShortIntervalInMillis = 30_000L
    private var retryLongIntervalInMillis = 120_000L
    private var foregroundEventsToShow = 1
    private var foregroundEventsToRest = 0
    private var timeUntilAdExpirationInMillis = 14_400_000L

    /**
     * Left empty and final. Teardown for this format happens in hide().
     */
    final override fun invalidate() {}

    final override fun destroy() {}

    final override fun domainConfigureAd(adConfigObject: AdUnitConfigData) {}


    /*
    *
    * ENABLED
    *
    * */
    final override fun show(newWrapper: Any?) {
        // newWrapper is ignored. Enabling subscribes to lifecycle events and starts a load at once
        // instead of waiting for a foreground.
        isEnabled = true
        R89LogUtil.v(TAG, "App Open Ad will be enabled.")
        appLifecycleTracker.subscribe(appLifecycleEventCallbacks)
        reloadAd()
    }

    final override fun hide() {
        // Resets every counter and flag that limits showing, stops both timers and destroys the
        // platform ad, so a later show() begins a fresh cycle.
        isEnabled = false
        R89LogUtil.v(TAG, "App Open Ad will be disabled.")

        currentFailedToLoadCount = 0
        // Reset to 0 rather than the initial 1, so after a re-enable the count must climb from 0.
        // With foregroundEventsToShow = 1, the first foreground gives 1 and meets it.
        currentForegroundEvents = 0
        currentForegroundEventsRested = 0
        hasBeenShown = false

        appLifecycleTracker.unsubscribe(appLifecycleEventCallbacks)

        expirationTimer.stop()
        loadAdTimer.stop()
        osDestroy()

        R89LogUtil.v(TAG, "App Open Ad was disabled successfully.")
    }


    /*
    *
    *  EXPIRATION
    *
    * */

    private fun reStartExpirationTimer() {
        // Stopping first keeps a single countdown, measured from the latest load.
        if (expirationTimer.isRunning()) {
            R89LogUtil.v(
                TAG,
                "Expiration timer is currently running. Stopping it before restarting."
            )

            expirationTimer.stop()
        }

        R89LogUtil.v(
            TAG,
            "Starting the expiration timer with a delay of $timeUntilAdExpirationInMillis milliseconds."
        )

        expirationTimer.startInMillis(timeUntilAdExpirationInMillis)
    }

    private fun stopExpirationTimer() {
        R89LogUtil.v(TAG, "Stopping the expiration timer.")

        expirationTimer.stop()
    }

    /**
     * Runs when expirationTimer fires, through the callback object built with this instance. The
     * expired ad is destroyed and a new load starts at once, without the retry timer.
     */
    internal fun onExpirationTimerFinish() {
        R89LogUtil.v(
            TAG,
            "Expiration timer finished. Triggering App Open Ad destruction and reloading process."
        )

        osDestroy()

        R89LogUtil.v(
            TAG,
            "Expired App Open Ad was successfully destroyed."
        )

        reloadAd()
    }

    /**
     * The comparison is strict. With a load at t = 0 and a 14_400_000 ms lifetime, the check is
     * false at t = 14_400_000 and true at t = 14_400_001. A null loadTime counts as not expired.
     */
    private fun isTimeUntilAdExpirationInMillisElapsed(): Boolean {
        return loadTime?.let { loadTime ->
            dateFactory.now().toEpochMilliseconds() - loadTime.toEpochMilliseconds() > timeUntilAdExpirationInMillis
        } ?: false
    }


    /*
    *
    * LOAD_AD
    *
    * */
    internal abstract fun loadAd(
        tag: String,
        adUnitId: String,
        keyValuesToAdd: Map<String, String>,
    )

    /**
     * While it runs, both lifecycle handlers treat a reload as pending, and runOrScheduleAdLoad
     * will not start a second countdown.
     */
    private val loadAdTimer = R89Timer(CoroutineManager.r89Scope, Dispatchers.Main, R89AppOpenInterstitialOnLoadAdTimerFinish(this))

    /**
     * Never loads directly. It only starts loadAdTimer, whose finish calls reloadAd.
     */
    private fun runOrScheduleAdLoad() {
        R89LogUtil.v(
            TAG,
            "Checking App Open Ad load conditions. Current failed load count: $currentFailedToLoadCount, Max retries: $maxRetriesIfFailsToLoad."
        )

        // With maxRetriesIfFailsToLoad = 2, the first failure (count 1) waits 30 s and the second
        // (count 2) waits 120 s. Every later failure also waits 120 s until a success resets the
        // count.
        val retryIntervalInMillis = if (currentFailedToLoadCount < maxRetriesIfFailsToLoad) {
            R89LogUtil.v(
                TAG,
                "App Open Ad load failure not reached max retry (<$maxRetriesIfFailsToLoad). Scheduling next App Open Ad load attempt after a delay ($retryShortIntervalInMillis ms)."
            )

            retryShortIntervalInMillis
        } else {
            R89LogUtil.v(
                TAG,
                "App Open Ad load failure max retries reached (>=$maxRetriesIfFailsToLoad). Scheduling next App Open Ad load attempt after a delay ($retryLongIntervalInMillis ms)."
            )

            retryLongIntervalInMillis
        }

        // If a countdown is already running, its earlier delay stands and the delay computed here
        // is dropped.
        if (!loadAdTimer.isRunning()) {
            R89LogUtil.v(
                TAG,
                "Scheduled App Open Ad load timer for next retry ($retryIntervalInMillis ms)."
            )

            loadAdTimer.startInMillis(retryIntervalInMillis)
        } else {
            R89LogUtil.v(
                TAG,
                "App Open Ad load timer is already running, no new timer started."
            )
        }
    }

    internal fun onLoadAdTimerFinish() {
        R89LogUtil.v(
            TAG,
            "Load App Open Ad timer finished. Triggering App Open Ad reloading process."
        )

        reloadAd()
    }

    private fun reloadAd() {
        // Unconfigured instances return here silently, without touching the flags.
        val adConfiguration = adConfiguration ?: return
        R89LogUtil.d(TAG, "App Open Ad started to reload.")

        // The flags are set before configure and load, so lifecycle events arriving in the
        // meantime see a request in flight.
        loading = true
        finishLoadingCycle = false

        configure(adConfiguration)
        loadAd()
    }

    private fun loadAd() {
        // The unit comes from the selector when one exists, otherwise from the configured Ad
        // Manager unit. With neither, nothing is loaded.
        val adUnitId = adUnitSelector?.select() ?: adConfiguration?.adManagerUnitId ?: return

        // The IDFA fetch starts right away and runs alongside the demand fetches. It is awaited
        // only when its value is written.
        CoroutineManager.r89Scope.launch(Dispatchers.IO) {
            val idfaDeferred = async(block = R89AppOpenInterstitialIdfaInfoFetch(this@R89AppOpenInterstitial))

            // Header-bidding demand is requested only when the chosen unit is the Ad Manager one.
            // An AdMob unit gets no demand key-values.
            val demandKeyValues = if (isAdManagerUnitId(adUnitId)) {
                val amazonDeferred = if(amazonSlotId != null) {
                    async(block = R89AppOpenInterstitialAmazonDemandFetch(this@R89AppOpenInterstitial))
                }
                else {
                    // Without an Amazon slot, a deferred that yields empty key-values keeps the
                    // same await shape as the Amazon path.
                    async(block = R89AppOpenInterstitialEmptyDemandKeyValues())
                }
                val prebidDeferred = async(block = R89AppOpenInterstitialPrebidDemandFetch(this@R89AppOpenInterstitial))

                val amazonKeyValues = amazonDeferred.await()
                val prebidKeyValues = prebidDeferred.await()
                // Map addition lets Prebid keys replace Amazon keys of the same name.
                amazonKeyValues + prebidKeyValues
            } else {
                mapOf()
            }

            if (R89SDKCommon.isDebug)
                this@R89AppOpenInterstitial.setRunTimeKeyValue("r89_test_kv", R89SDKCommon.isDebug.toString())
            // CHOICE_DOESNT_EXIST writes nothing, so a btng_aprvd value left from an earlier load
            // stays in runTimeKeyValues.
            when (R89SDKCommon.bettingApproved) {
                R89ConsentStatus.CHOICE_DOESNT_EXIST -> {

                }

                R89ConsentStatus.GRANTED -> {
                    this@R89AppOpenInterstitial.setRunTimeKeyValue("btng_aprvd", "1")
                }

                R89ConsentStatus.DENIED -> {
                    this@R89AppOpenInterstitial.setRunTimeKeyValue("btng_aprvd", "0")
                }
            }
            this@R89AppOpenInterstitial.setRunTimeKeyValue("r89_idfa", idfaDeferred.await().idfa)
            this@R89AppOpenInterstitial.setRunTimeKeyValue("r89_session_id", R89SDKCommon.currentSessionId)

            // Later maps win on duplicate keys: run-time, then global, then ad unit, then demand.
            // A key set both at run time and by demand goes out with the demand value.
            val customKeyValues = runTimeKeyValues +
                    ConfigBuilder.getGlobalCustomKeyValues() +
                    adUnitCustomKeyValues +
                    demandKeyValues

            // The subclass load runs on Main with the chosen unit id and the merged key-values.
            withContext(
                Dispatchers.Main,
                R89AppOpenInterstitialLoadAdWithKeyValues(this@R89AppOpenInterstitial, adUnitId, customKeyValues)
            )
        }
    }

    private fun setRunTimeKeyValue(key: String, value: String) {
        runTimeKeyValues[key] = value
    }

    // MARK: - App Lifecycle
    private val appLifecycleEventCallbacks = createAppLifecycleEventsCallbacks()
    /**
     * Started on each successful load. It is stopped on open, on load failure, on dismiss, on a
     * failed show and on hide, so it only ages an ad that is loaded but not yet shown.
     */
    private val expirationTimer =
        R89Timer(CoroutineManager.r89Scope, Dispatchers.Main, R89AppOpenInterstitialOnExpirationTimerFinish(this))

    /**
     * The order of the checks in both handlers matters: showing, load in flight, reload scheduled
     * and expired are tested before any show, so a stale or missing ad is never shown.
     */
    private fun createAppLifecycleEventsCallbacks() =
        object : AppLifecycleEventsCallBacks() {
            override fun appForeground(event: AppLifecycleEvent) {
                super.appForeground(event)
                // The count rises even when a later branch declines to show, such as during a load
                // or a pending reload.
                currentForegroundEvents += 1

                R89LogUtil.v(
                    TAG,
                    "App moved to foreground. Current count: $currentForegroundEvents, Rest count: $foregroundEventsToRest, Show on: $foregroundEventsToShow"
                )

                if (isShowing) {

                    R89LogUtil.v(
                        TAG,
                        "App Open Ad is already showing."
                    )

                } else if (loading && !finishLoadingCycle) {

                    R89LogUtil.v(
                        TAG,
                        "App Open Ad not loaded yet."
                    )

                } else if (loadAdTimer.isRunning()) {

                    R89LogUtil.v(
                        TAG,
                        "App Open Ad not loaded yet, but was scheduled for reload."
                    )

                } else if (isTimeUntilAdExpirationInMillisElapsed()) {

                    R89LogUtil.v(
                        TAG,
                        "App Open Ad will be reloaded due to expiration."
                    )

                    // An expired ad is destroyed and its replacement goes through the retry timer.
                    // After a successful load the failure count is 0, so the short delay is used.
                    osDestroy()

                    R89LogUtil.v(
                        TAG,
                        "App Open Ad destroyed."
                    )

                    runOrScheduleAdLoad()
                } else if (currentForegroundEvents >= foregroundEventsToShow) {
                    R89LogUtil.v(
                        TAG,
                        "App Open Ad will try to show — current foreground events count: $currentForegroundEvents, meets the required show threshold: (>=$foregroundEventsToShow)."
                    )

                    // Example with foregroundEventsToShow = 1 and foregroundEventsToRest = 2:
                    // after an ad has been shown, the next two qualifying foregrounds are skipped
                    // (rested 0→1, then 1→2), and the third shows, after which onOpen resets the
                    // rested count.
                    if (hasBeenShown && currentForegroundEventsRested < foregroundEventsToRest) {
                        currentForegroundEventsRested += 1
                        // Resetting the count means each skip needs a fresh run of foreground
                        // events, not just one more.
                        currentForegroundEvents = 0

                        R89LogUtil.v(
                            TAG,
                            "App Open Ad show is skipped, required rest threshold not yet reached (<$foregroundEventsToRest): " +
                                    "currently skipped: $currentForegroundEventsRested," +
                                    "total will skip: $foregroundEventsToRest."
                        )

                        return
                    }

                    // Marked before the platform call so a new foreground during presentation
                    // takes the first branch. The error callback only clears the flag and logs,
                    // without scheduling a reload.
                    isShowing = true

                    osShow { error ->
                        isShowing = false

                        R89LogUtil.e(TAG, error)
                    }

                } else {

                    R89LogUtil.v(
                        TAG,
                        "App Open Ad will not be shown — current foreground events count: $currentForegroundEvents, required show threshold not yet reached: (<$foregroundEventsToShow)."
                    )

                }
            }

            // Mirrors the foreground checks but never shows. It only destroys an expired ad and
            // schedules its reload.
            override fun appBackground(event: AppLifecycleEvent) {
                super.appBackground(event)

                R89LogUtil.v(
                    TAG,
                    "App moved to background. Checking for App Open Ad expiration state."
                )

                if (isShowing) {

                    R89LogUtil.v(
                        TAG,
                        "App Open Ad is showing."
                    )

                } else if (loading && !finishLoadingCycle) {

                    R89LogUtil.v(
                        TAG,
                        "App Open Ad not loaded yet."
                    )

                } else if (loadAdTimer.isRunning()) {

                    R89LogUtil.v(
                        TAG,
                        "App Open Ad not loaded yet, but was scheduled for reload."
                    )

                } else if (isTimeUntilAdExpirationInMillisElapsed()) {

                    R89LogUtil.v(
                        TAG,
                        "App Open Ad will be reloaded due to expiration."
                    )

                    osDestroy()

                    R89LogUtil.v(
                        TAG,
                        "App Open Ad destroyed."
                    )

                    runOrScheduleAdLoad()
                } else {

                    R89LogUtil.v(
                        TAG,
                        "App Open Ad is still valid and has not expired."
                    )

                }
            }
        }

    /**
     * Three cases: with no AdMob unit, no selector is set up; with both probabilities, a
     * probability selector holds both units; otherwise a UCBOne selector keyed by r89configId
     * learns from paid events.
     */
    private fun configureAdUnitSelector(
        r89configId: String,
        adConfiguration: AppOpenInterstitialAdConfiguration,
    ) {
        val adManagerUnitId = adConfiguration.adManagerUnitId
        val adMobUnitId = adConfiguration.adMobUnitId

        if (adMobUnitId == null) {
            R89LogUtil.v(
                TAG,
                "No Ad unit selector is configured. Only AdManager unit is provided"
            )
        } else if (adConfiguration.adManagerUnitSelectionProbability != null &&
            adConfiguration.adMobUnitSelectionProbability != null
        ) {
            // Each unit is added, then given its configured probability through update.
            adUnitSelector = optionSelectorFactory.createProbabilityOptionSelector()

            adUnitSelector?.add(adManagerUnitId)
            adUnitSelector?.update(adManagerUnitId, adConfiguration.adManagerUnitSelectionProbability)

            adUnitSelector?.add(adMobUnitId)
            adUnitSelector?.update(
                adMobUnitId,
                adConfiguration.adMobUnitSelectionProbability,
            )

            R89LogUtil.i(
                TAG,
                "Ad unit probability selector is configured with AdManager(${adConfiguration.adManagerUnitSelectionProbability}) and AdMob(${adConfiguration.adMobUnitSelectionProbability})."
            )
        } else {
            // A missing cache version falls back to 1.
            adUnitSelector = optionSelectorFactory.createUCBOneOptionSelector(
                cacheName = r89configId,
                cacheVersion = adConfiguration.adUnitRevenueCacheVersion ?: 1,
            )

            adUnitSelector?.add(adManagerUnitId)
            adUnitSelector?.add(adMobUnitId)

            R89LogUtil.i(
                TAG,
                "Ad unit UCP-1 MAB selector is configured with cache version ${adConfiguration.adUnitRevenueCacheVersion}."
            )
        }
    }

    /**
     * Subclasses report a synchronous show failure through onError. Later outcomes arrive through
     * internalEventListener.
     */
    protected abstract fun osShow(onError: (error: String) -> Unit)
    protected abstract fun osDestroy()


    /**
     * The subclass feeds platform ad callbacks through this listener, which updates the shared
     * state before passing each event on to publisherEventListener.
     */
    private fun createInternalEventListener() =
        object : AppOpenInterstitialEventListenerInternal {
            override fun onLoaded() {
                if (isEnabled) {
                    R89LogUtil.d(TAG, "onAdLoaded")

                    // The new stamp restarts the expiry window checked on foreground and
                    // background.
                    loadTime = dateFactory.now()

                    loading = false
                    finishLoadingCycle = true
                    currentFailedToLoadCount = 0

                    reStartExpirationTimer()

                    // The counter is raised on every successful load. If the cap is already
                    // reached, the result is only logged and the ad stays loaded.
                    if (!frequencyCap.tryIncreaseCounter())
                        R89LogUtil.e(TAG, "Frequency Cap reached, SHOULD NOT have loaded")

                    publisherEventListener?.onLoaded()
                }
            }

            // The failure count rises before runOrScheduleAdLoad reads it, so the first failure
            // already counts as 1 when the delay is chosen.
            override fun onFailedToLoad(error: R89LoadError) {
                if (isEnabled) {
                    R89LogUtil.e(
                        TAG,
                        "onAdFailedToLoad with error: $error"
                    )

                    loading = false
                    finishLoadingCycle = true
                    currentFailedToLoadCount += 1

                    stopExpirationTimer()

                    runOrScheduleAdLoad()

                    publisherEventListener?.onFailedToLoad(error)
                }
            }

            // isShowing is cleared and the publisher notified even when disabled. Only an enabled
            // ad resets the foreground count and reloads at once.
            override fun onAdDismissedFullScreenContent() {
                R89LogUtil.d(TAG, "onAdDismissedFullScreenContent")
                isShowing = false
                publisherEventListener?.onAdDismissedFullScreenContent()

                if (isEnabled) {
                    currentForegroundEvents = 0

                    stopExpirationTimer()

                    reloadAd()
                }
            }

            // Unlike a dismiss, a failed show reloads through the retry timer, with the delay set
            // by the current failure count.
            override fun onAdFailedToShowFullScreen(errorMsg: String) {

                R89LogUtil.d(
                    TAG, "onAdFailedToShowFullScreenContent " +
                            "error: $errorMsg"
                )

                isShowing = false
                publisherEventListener?.onAdFailedToShowFullScreen(errorMsg)

                if (isEnabled) {
                    stopExpirationTimer()

                    runOrScheduleAdLoad()
                }
            }

            override fun onImpression() {
                R89LogUtil.d(TAG, "onAdImpression")
                // Also marks the ad as showing, for platforms where the impression arrives without
                // an open callback.
                isShowing = true

                setHasBeenImpressed(true)

                publisherEventListener?.onImpression()
            }

            override fun onClick() {
                R89LogUtil.d(TAG, "onAdClicked")
                publisherEventListener?.onClick()
            }

            // Opening turns on rest gating through hasBeenShown and restarts the rest count. The
            // expiration timer stops because the displayed ad no longer needs expiring.
            override fun onOpen() {
                R89LogUtil.d(TAG, "onAdShowedFullScreenContent")
                isShowing = true
                hasBeenShown = true
                currentForegroundEventsRested = 0

                stopExpirationTimer()

                publisherEventListener?.onOpen()
            }
        }

    internal val internalEventListener = createInternalEventListener()

    // region PAID EVENT
    private fun createInternalPaidEventListener() =
        object : OnPaidEventListener {
            // Revenue reaches adUnitSelector only when the unit id is known and the precision type
            // is not 0.
            override fun onPaidEvent(
                adUnitId: String?,
                value: Double,
                precisionType: Int,
                currencyCode: String,
            ) {
                adUnitId ?: run {
                    R89LogUtil.v(
                        TAG,
                        "Ad revenue can not be recorded, last requested Ad unit is null."
                    )
                    return
                }

                if (precisionType == 0) {
                    R89LogUtil.v(
                        TAG,
                        "Ad revenue is not recorded, precision is unknown."
                    )
                    return
                }

                // With no AdMob unit configured, adUnitSelector is null and the revenue is
                // dropped.
                adUnitSelector?.update(adUnitId, value)
            }
        }

    /**
     * Subclasses attach this to their platform ads so paid events reach the selector.
     */
    protected val internalPaidEventListener = createInternalPaidEventListener()
    // endregion

    // region MEDIATION ADAPTERS
    protected fun isAdManagerUnitId(adUnitId: String) =
        adConfiguration?.adManagerUnitId == adUnitId

    /**
     * Returns false until adConfiguration is set, or when it has no AdMob unit.
     */
    protected fun isAdMobUnitId(adUnitId: String) =
        adConfiguration?.adMobUnitId == adUnitId

    /**
     * Supplied by subclasses. The demand-fetch block built in loadAd runs it on the IO dispatcher,
     * and its map is merged last, overriding other key-values.
     */
    internal abstract suspend fun getPrebidDemand(
        tag: String,
        prebidConfig: AppOpenInterstitialPrebidConfiguration,
    ): Map<String, String>

    /**
     * Only requested when amazonSlotId is non-null and the chosen unit is the Ad Manager one.
     */
    internal abstract suspend fun getAmazonDemand(
        tag: String,
        amazonSlotId: String
    ): Map<String, String>


    /**
     * Video and placement signals sent with Prebid requests. Every field is filled from config, or
     * from the defaults in cacheConfigurationValues.
     */
    data class AppOpenInterstitialPrebidConfiguration(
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
        val prebidGPID: String,
    )

    /**
     * The unit choices and targeting data handed to configure before each load. The probabilities
     * and cache version decide which selector is built.
     */
    data class AppOpenInterstitialAdConfiguration(
        val adManagerUnitId: String,
        val adManagerUnitSelectionProbability: Double?,
        val adMobUnitId: String?,
        val adMobUnitSelectionProbability: Double?,
        val adUnitRevenueCacheVersion: Int?,
        val publisherProvidedSignals: Map<String, List<Int>>,
        val gamContentUrl: String?,
        val gamNeighboringContentUrls: List<String>
    )


    //region Configuration
    protected final override fun cacheConfigurationValues(adConfigObject: AdUnitConfigData) {
        // Each optional value below sits in its own try block, so a missing or malformed entry
        // only logs a warning and falls back to that value's default.
        pbConfigId = adConfigObject.prebidConfigId
        gamUnitId = adConfigObject.gamUnitId
        adUnitCustomKeyValues = adConfigObject.adUnitCustomKeyValues

        // R89 Prebid Integration
        val r89PrebidMimeTypes: List<R89PrebidMimes> = try {
            // Every configured string must match an entry's mimeStr. One unknown value makes first
            // throw, and the whole list falls back to the five defaults.
            val ret =  (adConfigObject.getData("prebidMimes") as List<String>).map {
                R89PrebidMimes.entries.first { mime -> mime.mimeStr == it }
            }
            ret
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            listOf(
                R89PrebidMimes.VideoMP4, R89PrebidMimes.Video3GPP, R89PrebidMimes.VideoHLS,
                R89PrebidMimes.VideoWebM, R89PrebidMimes.VideoMov
            )
        }

        val r89PrebidSignalPlacement = try {
            // valueOf throws on any name that is not an enum constant, which selects Interstitial.
            R89PrebidSignals.Placement.valueOf(adConfigObject.getData("prebidSignalPlacement") as String)
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            R89PrebidSignals.Placement.Interstitial
        }

        val r89PrebidSignalApi: List<R89PrebidSignals.Api> = try {
            (adConfigObject.getData("prebidSignalApi") as List<String>).map {
                R89PrebidSignals.Api.valueOf(it)
            }
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            listOf(
                R89PrebidSignals.Api.VPAID_1, R89PrebidSignals.Api.VPAID_2, R89PrebidSignals.Api.MRAID_1,
                R89PrebidSignals.Api.MRAID_2, R89PrebidSignals.Api.MRAID_3, R89PrebidSignals.Api.OMID_1,
                R89PrebidSignals.Api.ORMMA
            )
        }

        // Any Number is accepted. A configured 2500.0 becomes 2500 through toInt.
        val r89PrebidMaxBitrate =  try {
            (adConfigObject.getData("prebidMaxBitrate") as Number).toInt()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            2000
        }

        val r89PrebidMinBitrate =  try {
            (adConfigObject.getData("prebidMinBitrate") as Number).toInt()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            300
        }
        val r89PrebidMaxDuration =  try {
            (adConfigObject.getData("prebidMaxDuration") as Number).toInt()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            120
        }
        val r89PrebidMinDuration =  try {
            (adConfigObject.getData("prebidMinDuration") as Number).toInt()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            5
        }
        val r89PrebidSignalPlaybackMethod = try {
            (adConfigObject.getData("prebidSignalPlaybackMethod") as List<String>).map {
                R89PrebidSignals.PlaybackMethod.valueOf(it)
            }
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            listOf(R89PrebidSignals.PlaybackMethod.AutoPlaySoundOff, R89PrebidSignals.PlaybackMethod.EnterSoundOff)
        }
        val r89PrebidSignalProtocols =  try {
            (adConfigObject.getData("prebidSignalProtocols") as List<String>).map {
                R89PrebidSignals.Protocols.valueOf(it)
            }
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            listOf(R89PrebidSignals.Protocols.VAST_2_0, R89PrebidSignals.Protocols.VAST_2_0_Wrapper, R89PrebidSignals.Protocols.VAST_3_0, R89PrebidSignals.Protocols.VAST_3_0_Wrapper, R89PrebidSignals.Protocols.VAST_4_0, R89PrebidSignals.Protocols.VAST_4_0_Wrapper)
        }
        val r89PrebidAdPosition = try {
            val pos = (adConfigObject.getData("prebidAdPosition") as Number).toInt()
            // A position with no matching entry value throws and falls back to UNDEFINED.
            R89PrebidAdPosition.entries.first { it.value == pos }
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            R89PrebidAdPosition.UNDEFINED
        }

        val prebidGPIDWithUniqueId: Boolean = try {
            adConfigObject.getData("prebidGPIDWithUniqueID") as Boolean
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            false
        }

        // With the flag set, a gamUnitId of "unit" and a base id of "abc" give the GPID
        // "unit#abc". Otherwise the plain unit id is used.
        val prebidGPID = if (prebidGPIDWithUniqueId) adConfigObject.gamUnitId + "#" + getBaseR89AdID()
        else adConfigObject.gamUnitId

        prebidConfiguration = AppOpenInterstitialPrebidConfiguration(
            adConfigObject.prebidConfigId, r89PrebidMimeTypes, r89PrebidSignalPlacement,
            r89PrebidSignalApi, r89PrebidMaxBitrate, r89PrebidMinBitrate, r89PrebidMaxDuration,
            r89PrebidMinDuration, r89PrebidSignalPlaybackMethod, r89PrebidSignalProtocols,
            r89PrebidAdPosition, prebidGPID
        )

        // R89 Amazon Integration
        amazonSlotId = try {
            // A non-string value fails the cast and leaves no Amazon slot, which turns off the
            // Amazon demand fetch.
            adConfigObject.getData("amazonSlotId") as String?
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            null
        }

        val gamTargetingSignals = try {
            adConfigObject.getData("gamPublisherProvidedSignals") as Map<String, List<Int>>
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            mapOf()
        }

        val gamContentUrl = try {
            adConfigObject.getData("gamContentUrl") as String?
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            null
        }

        val gamNeighboringContentUrls = try {
            adConfigObject.getData("gamNeighboringContentUrls") as List<String>
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            listOf()
        }

        // These runtime settings fall back to their current value, not a fixed constant, so an
        // absent key keeps whatever an earlier configuration or the default set.
        maxRetriesIfFailsToLoad = try {
            (adConfigObject.getData("maxRetriesIfFailsToLoad") as Number).toInt()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            maxRetriesIfFailsToLoad
        }
        retryShortIntervalInMillis = try {
            (adConfigObject.getData("retryShortIntervalInMillis") as Number).toLong()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            retryShortIntervalInMillis
        }
        retryLongIntervalInMillis = try {
            (adConfigObject.getData("retryLongIntervalInMillis") as Number).toLong()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            retryLongIntervalInMillis
        }
        foregroundEventsToShow = try {
            (adConfigObject.getData("foregroundEventsToShow") as Number).toInt()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            foregroundEventsToShow
        }
        foregroundEventsToRest = try {
            (adConfigObject.getData("foregroundEventsToRest") as Number).toInt()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            foregroundEventsToRest
        }
        timeUntilAdExpirationInMillis = try {
            (adConfigObject.getData("timeUntilAdExpirationInMillis") as Number).toLong()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            timeUntilAdExpirationInMillis
        }

        // R89 AdMob Integration
        val adMobUnitId = try {
            adConfigObject.getData("adMobUnitId") as String?
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            null
        }
        // If either probability is null, configureAdUnitSelector uses the UCBOne selector whenever
        // an AdMob unit exists.
        val adManagerUnitSelectionProbability = try {
            (adConfigObject.getData("adManagerUnitSelectionProbability") as Number?)?.toDouble()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            null
        }

        val adMobUnitSelectionProbability = try {
            (adConfigObject.getData("adMobUnitSelectionProbability") as Number?)?.toDouble()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            null
        }

        val adUnitRevenueCacheVersion = try {
            (adConfigObject.getData("adUnitRevenueCacheVersion") as Number?)?.toInt()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            null
        }

        // The Ad Manager unit is always the config's gamUnitId, so it is never null, while the
        // AdMob unit is optional.
        val adConfiguration = AppOpenInterstitialAdConfiguration(
            adManagerUnitId = adConfigObject.gamUnitId,
            adManagerUnitSelectionProbability = adManagerUnitSelectionProbability,
            adMobUnitId = adMobUnitId,
            adMobUnitSelectionProbability = adMobUnitSelectionProbability,
            adUnitRevenueCacheVersion = adUnitRevenueCacheVersion,
            publisherProvidedSignals = gamTargetingSignals,
            gamContentUrl = gamContentUrl,
            gamNeighboringContentUrls = gamNeighboringContentUrls,
        )

        // The selector is built from the new configuration before it is stored, and an earlier
        // selector stays when no AdMob unit is given.
        configureAdUnitSelector(
            r89configId = adConfigObject.r89configId,
            adConfiguration = adConfiguration,
        )

        // Storing the configuration is what lets reloadAd proceed. Until then, show() enables the
        // ad but loads nothing.
        this.adConfiguration = adConfiguration
    }
    // endregion

    companion object : FormatConfigValidator {
        protected const val TAG = "R89AppOpenInterstitial"
        /**
         * A config is invalid when unitId or configId is null or blank. serializationLibrary is
         * not used in this check.
         */
        override fun isInValidConfig(
            adUnitConfigData: AdUnitConfigScheme,
            serializationLibrary: SerializationLibrary
        ): Boolean {
            return adUnitConfigData.unitId.isNullOrBlank() || adUnitConfigData.configId.isNullOrBlank()
        }


        override fun getErrorMessage(
            adUnitConfigData: AdUnitConfigScheme,
            serializationLibrary: SerializationLibrary
        ): String {
            // The message reports each id next to its own blank check, so the failing field can be
            // read off directly.
            return buildString {
                append("Ad is invalid because: ")
                append("unitId: ${adUnitConfigData.unitId} is invalid?: ${adUnitConfigData.unitId.isNullOrBlank()} ")
                append("configId: ${adUnitConfigData.configId} is invalid?: ${adUnitConfigData.configId.isNullOrBlank()} ")
            }
        }
    }
}
