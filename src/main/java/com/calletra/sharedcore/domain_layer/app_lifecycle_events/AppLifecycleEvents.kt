/*
 * Contract for receiving lifecycle notifications: six per-screen callbacks and four app-wide ones,
 * each taking the matching event class. AppLifecycleTracker implements it to take events in and
 * also calls it on its subscribers.
 */
package com.calletra.sharedcore.domain_layer.app_lifecycle_events

interface AppLifecycleEvents {
    fun screenCreated(event: ScreenLifecycleEvent)
    fun screenStarted(event: ScreenLifecycleEvent)
    fun screenResumed(event: ScreenLifecycleEvent)
    fun screenPaused(event: ScreenLifecycleEvent)
    fun screenStopped(event: ScreenLifecycleEvent)
    fun screenDestroyed(event: ScreenLifecycleEvent)

    fun appBorn(event: AppLifecycleEvent)
    fun appForeground(event: AppLifecycleEvent)
    fun appBackground(event: AppLifecycleEvent)
    fun appKilled(event: AppLifecycleEvent)
}
