/*
 * Android subclass of SessionTracker that feeds process-wide lifecycle events into the base
 * class's session hooks. It passes every constructor dependency except the context straight to the
 * base class. Once onAddAppLifecycleEventListener registers the observer with
 * ProcessLifecycleOwner, create maps to onAppWasBorn, pause to onAppBackground and resume to
 * onAppForeground.
 */
package com.calletra.sharedcore.os_layer.analytics

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.calletra.sharedcore.domain_layer.analytics.session_id.AnalyticsApiService
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.analytics.session_id.ISessionBackgroundTask
import com.calletra.sharedcore.domain_layer.analytics.session_id.SessionStore
import com.calletra.sharedcore.domain_layer.analytics.session_id.SessionTracker
import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory
import com.calletra.sharedcore.domain_layer.third_party_libraries.UUIDLibrary
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

/**
 * Session tracker that observes the Android process lifecycle
 * (ProcessLifecycleOwner) to report app start, foreground and background events.
 */
internal class SessionTrackerAndroidImpl(
    private val context: Context,
    idfaFactory: IDFAFactory,
    dateFactory: R89DateFactory,
    uuidLibrary: UUIDLibrary,
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher,
    fakeAnalyticsService: AnalyticsApiService,
    analyticsService: AnalyticsApiService,
    sessionStore: SessionStore,
    sessionBackgroundTask: ISessionBackgroundTask,
) : SessionTracker(
    idfaFactory,
    dateFactory,
    uuidLibrary,
    scope,
    dispatcher,
    fakeAnalyticsService,
    analyticsService,
    sessionStore,
    sessionBackgroundTask
) {
    /**
     * A single observer instance is kept in a field, so every registration adds the same object.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        // ProcessLifecycleOwner dispatches create only once for the whole process.
        override fun onCreate(owner: LifecycleOwner) {
            //Android System AppStart event.
            onAppWasBorn()
        }

        // This is the process-level pause, which ProcessLifecycleOwner sends only after the app's
        // last activity has paused.
        override fun onPause(owner: LifecycleOwner) {
            //Android System AppPause event.
            onAppBackground()
        }

        override fun onResume(owner: LifecycleOwner) {
            //Android System AppResume event.
            onAppForeground()
        }
    }

    override fun onAddAppLifecycleEventListener() {
        // LifecycleRegistry must be called on the main thread, ignores an observer that is already
        // added, and immediately replays events up to the current state, so an app that is already
        // resumed gets onCreate and onResume at once.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
    }
}
