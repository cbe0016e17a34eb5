/*
 * Keeps a list of touch listeners and sends each TouchEvent that a subclass passes to
 * notifyListeners to all of them. On every screen start reported by the tracker, it calls
 * onScreenStarted so the subclass can hook input again.
 */
package com.calletra.sharedcore.domain_layer.input_interceptor

import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEventsCallBacks
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.ScreenLifecycleEvent

/**
 * Base layer to intercept input events and forward them to the subscribed listeners
 */
abstract class R89GlobalInputInterceptor(
    private val appLifecycleTracker: AppLifecycleTracker
) {

    private val listeners = mutableListOf<(TouchEvent) -> Unit>()

    init {
        appLifecycleTracker.subscribe(object : AppLifecycleEventsCallBacks() {
            override fun screenStarted(event: ScreenLifecycleEvent) {
                onScreenStarted(event)
            }
        })
    }

    /**
     * Called when new screen is started, must reestablish subscriptions and interceptions
     */
    protected abstract fun onScreenStarted(event: ScreenLifecycleEvent)

    protected fun notifyListeners(domainTouchEvent: TouchEvent) {
        listeners.forEach { listener -> listener(domainTouchEvent) }
    }

    fun subscribeToInputEvents(listener: (TouchEvent) -> Unit): Int {
        listeners.add(listener)
        // The returned index is the listener's position in the list, so the third subscriber gets
        // 2. It is the handle to pass to unsubscribeFromInputEvents.
        return listeners.size - 1
    }

    fun unsubscribeFromInputEvents(index: Int) {
        // Overwrites the entry with a no-op instead of removing it, so the indices already handed
        // to other subscribers stay valid.
        listeners[index] = {}
    }

    fun clearListeners() {
        listeners.clear()
    }
}
