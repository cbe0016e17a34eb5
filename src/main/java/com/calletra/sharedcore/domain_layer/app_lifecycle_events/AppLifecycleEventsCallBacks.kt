/*
 * Gives every AppLifecycleEvents callback an empty body, so a subscriber overrides only the events
 * it cares about. AppLifecycleTracker accepts subscribers only of this type, and both live
 * dispatch and replay of stored events go through these methods.
 */
package com.calletra.sharedcore.domain_layer.app_lifecycle_events

abstract class AppLifecycleEventsCallBacks: AppLifecycleEvents {
    override fun screenCreated(event: ScreenLifecycleEvent) {}
    override fun screenStarted(event: ScreenLifecycleEvent) {}
    override fun screenResumed(event: ScreenLifecycleEvent) {}
    override fun screenPaused(event: ScreenLifecycleEvent) {}
    override fun screenStopped(event: ScreenLifecycleEvent) {}
    override fun screenDestroyed(event: ScreenLifecycleEvent) {}

    override fun appBorn(event: AppLifecycleEvent) {}
    override fun appForeground(event: AppLifecycleEvent) {}
    override fun appBackground(event: AppLifecycleEvent) {}
    override fun appKilled(event: AppLifecycleEvent) {}
}
