/*
 * Forwards lifecycle events to registered AppLifecycleEventsCallBacks and, until stopStoringEvents
 * is called, keeps a log of them so that each new subscriber first gets every earlier event
 * replayed in order. Each incoming callback stores the event before notifying, and notifying walks
 * a copy of the subscriber list. Subclasses feed it by calling the screen and app methods,
 * building screen events with getScreenLifecycleEvent.
 */
package com.calletra.sharedcore.domain_layer.app_lifecycle_events

import com.calletra.sharedcore.domain_layer.internalToolBox.extensions.getTypeSimpleName

abstract class AppLifecycleTracker: AppLifecycleEvents {
    /**
     * Starts true and is only ever set to false, so once storing stops it cannot resume and later
     * subscribers get no replay.
     */
    private var recordingEvents = true
    private val recordedEvents = mutableListOf<LifecycleEvent>()

    /**
     * A plain list, so subscribing the same instance twice makes it receive every event twice.
     */
    private val subscribers = mutableListOf<AppLifecycleEventsCallBacks>()

    fun subscribe(
        lifecycleEvents: AppLifecycleEventsCallBacks
    ) {
        // Replay runs before the add, so the subscriber sees past events in their original order
        // and then only new ones, never the same event both ways.
        if (recordingEvents) {
            recordedEvents.forEach { lifecycleEvent ->
                when (lifecycleEvent) {
                    is ScreenLifecycleEvent -> {
                        when (lifecycleEvent.eventType){
                            ScreenLifecycleEventType.CREATED ->   lifecycleEvents.screenCreated(lifecycleEvent)
                            ScreenLifecycleEventType.STARTED ->   lifecycleEvents.screenStarted(lifecycleEvent)
                            ScreenLifecycleEventType.RESUMED ->   lifecycleEvents.screenResumed(lifecycleEvent)
                            ScreenLifecycleEventType.PAUSED ->    lifecycleEvents.screenPaused(lifecycleEvent)
                            ScreenLifecycleEventType.STOPPED ->   lifecycleEvents.screenStopped(lifecycleEvent)
                            ScreenLifecycleEventType.DESTROYED -> lifecycleEvents.screenDestroyed(lifecycleEvent)
                        }
                    }
                    is AppLifecycleEvent -> {
                        when (lifecycleEvent.eventType){
                            AppLifecycleEventType.BORN -> lifecycleEvents.appBorn(lifecycleEvent)
                            AppLifecycleEventType.FOREGROUND -> lifecycleEvents.appForeground(lifecycleEvent)
                            AppLifecycleEventType.BACKGROUND -> lifecycleEvents.appBackground(lifecycleEvent)
                            AppLifecycleEventType.KILLED -> lifecycleEvents.appKilled(lifecycleEvent)
                        }
                    }
                }
            }
        }

        subscribers.add(lifecycleEvents)
    }

    fun unsubscribe(
        lifecycleEvents: AppLifecycleEventsCallBacks
    ): Boolean {
        // Removes only the first matching entry and returns false when the instance was not
        // subscribed.
        return subscribers.remove(lifecycleEvents)
    }

    fun stopStoringEvents(){
        if (recordingEvents) {
            recordingEvents = false
            // Clearing also drops the screenObject references held by stored screen events.
            recordedEvents.clear()
        }
    }

    private fun storeEvent(event: LifecycleEvent){
        if (recordingEvents){
            recordedEvents.add(event)
        }
    }

    /**
     * screenId is the receiver's hashCode, so events built from one object share an id while its
     * hashCode stays unchanged.
     */
    protected fun Any.getScreenLifecycleEvent(
        eventType: ScreenLifecycleEventType
    ): ScreenLifecycleEvent =
        ScreenLifecycleEvent(
            eventType = eventType,
            screenName = getTypeSimpleName(),
            screenId = hashCode(),
            screenObject = this
        )

    final override fun screenCreated(
        event: ScreenLifecycleEvent
    ) {
        // Storing first means a callback that subscribes from inside the dispatch below still
        // receives this event through replay while storing is on.
        storeEvent(event)
        notifySubscribers { it.screenCreated(event) }
    }

    final override fun screenStarted(
        event: ScreenLifecycleEvent
    ) {
        storeEvent(event)
        notifySubscribers { it.screenStarted(event) }
    }

    final override fun screenResumed(
        event: ScreenLifecycleEvent
    ) {
        storeEvent(event)
        notifySubscribers { it.screenResumed(event) }
    }

    final override fun screenPaused(
        event: ScreenLifecycleEvent
    ) {
        storeEvent(event)
        notifySubscribers { it.screenPaused(event) }
    }

    final override fun screenStopped(
        event: ScreenLifecycleEvent
    ) {
        storeEvent(event)
        notifySubscribers { it.screenStopped(event) }
    }

    final override fun screenDestroyed(
        event: ScreenLifecycleEvent
    ) {
        storeEvent(event)
        notifySubscribers { it.screenDestroyed(event) }
    }

    /**
     * Unlike the final screen methods, the app methods can be overridden; an override that skips
     * super neither stores nor forwards the event.
     */
    override fun appBorn(event: AppLifecycleEvent) {
        storeEvent(event)
        notifySubscribers { it.appBorn(event) }
    }

    override fun appForeground(event: AppLifecycleEvent) {
        storeEvent(event)
        notifySubscribers { it.appForeground(event) }
    }

    override fun appBackground(event: AppLifecycleEvent) {
        storeEvent(event)
        notifySubscribers { it.appBackground(event) }
    }

    override fun appKilled(event: AppLifecycleEvent) {
        storeEvent(event)
        notifySubscribers { it.appKilled(event) }
    }

    private fun notifySubscribers(
        action: (subscriberInstance:AppLifecycleEventsCallBacks) -> Unit
    ) = subscribers.toList().forEach { action(it) }

    companion object {
        private const val TAG = "AppLifecycleTracker"
    }
}
