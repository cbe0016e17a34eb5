/*
 * Turns Android activity callbacks and process-wide lifecycle changes into the shared tracker's
 * screen and app events. Each activity callback wraps the activity into a screen event of the
 * matching type and hands it to the tracker method of the same stage. The process lifecycle adds
 * app events: create gives BORN, resume FOREGROUND, pause BACKGROUND and destroy KILLED. Tracking
 * begins in the constructor, so no separate start call is needed.
 */
package com.calletra.sharedcore.os_layer.app_lifecycle_events

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEvent
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEventType
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.ScreenLifecycleEventType

class AppLifecycleTrackerAndroidImpl(
    application: Application
) : AppLifecycleTracker(), Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    /**
     * Both registrations happen here, so events flow as soon as an instance exists. A second
     * instance would register again and report every callback a second time.
     */
    init {
        application.registerActivityLifecycleCallbacks(this)
        // ProcessLifecycleOwner reports the app as a whole, so pause and resume here follow the
        // last or first visible activity, not any single screen.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        screenCreated(activity.getScreenLifecycleEvent(ScreenLifecycleEventType.CREATED))
    }

    override fun onActivityStarted(activity: Activity) {
        screenStarted(activity.getScreenLifecycleEvent(ScreenLifecycleEventType.STARTED))
    }

    override fun onActivityResumed(activity: Activity) {
        screenResumed(activity.getScreenLifecycleEvent(ScreenLifecycleEventType.RESUMED))
    }

    override fun onActivityPaused(activity: Activity) {
        screenPaused(activity.getScreenLifecycleEvent(ScreenLifecycleEventType.PAUSED))
    }

    override fun onActivityStopped(activity: Activity) {
        screenStopped(activity.getScreenLifecycleEvent(ScreenLifecycleEventType.STOPPED))
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // Should we do something here ???
    }

    override fun onActivityDestroyed(activity: Activity) {
        screenDestroyed(activity.getScreenLifecycleEvent(ScreenLifecycleEventType.DESTROYED))
    }

    override fun onCreate(owner: LifecycleOwner) {
        appBorn(AppLifecycleEvent(AppLifecycleEventType.BORN))
    }

    override fun onPause(owner: LifecycleOwner) {
        appBackground(AppLifecycleEvent(AppLifecycleEventType.BACKGROUND))
    }

    override fun onResume(owner: LifecycleOwner) {
        appForeground(AppLifecycleEvent(AppLifecycleEventType.FOREGROUND))
    }

    override fun onDestroy(owner: LifecycleOwner) {
        appKilled(AppLifecycleEvent(AppLifecycleEventType.KILLED))
    }
}
