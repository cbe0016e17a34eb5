/*
 * Fires the app-open ad resolution once, on the first screen resume it sees. The shared BooleanRef
 * records that the first resume already happened. When it does, onResolved gets the configured ad
 * unit id, the resumed screen object as the activity context, and the date factory, lifecycle
 * tracker and internal event listener from R89AdFactoryCommon.
 */
package com.calletra.sharedcore

import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.app_open_interstitial.AppOpenInterstitialInternalEventListener
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEventsCallBacks
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.ScreenLifecycleEvent
import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import kotlin.jvm.internal.Ref

/**
 * A shared mutable flag, so every listener built with the same ref fires onResolved only once
 * between them.
 */
internal class AppOpenResumeListener(
    private val hasFirstScreenResumed: Ref.BooleanRef,
    private val onResolved: (
        adUnitId: String,
        activityContext: Any,
        dateFactory: R89DateFactory,
        appLifecycleTracker: AppLifecycleTracker,
        internalCallback: AppOpenInterstitialInternalEventListener
    ) -> Unit,
    private val adUnitConfig: AdUnitConfigData
) : AppLifecycleEventsCallBacks() {
    override fun screenResumed(event: ScreenLifecycleEvent) {
        super.screenResumed(event)
        // Every resume after the first returns here, after the base screenResumed has still run.
        if (hasFirstScreenResumed.element) {
            return
        }
        hasFirstScreenResumed.element = true

        R89LogUtil.d("Factory", "First screen resumed. Resolving App Open Ad.")
        onResolved(
            adUnitConfig.r89configId,
            event.screenObject,
            R89AdFactoryCommon.dateFactory,
            R89AdFactoryCommon.appLifecycleTracker,
            R89AdFactoryCommon.appOpenInterstitialInternalEventListener
        )
    }
}
