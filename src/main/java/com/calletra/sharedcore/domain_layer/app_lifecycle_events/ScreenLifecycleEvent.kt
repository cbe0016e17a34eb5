/*
 * Screen lifecycle event carrying the screen's name, an id and the screen object itself.
 */
package com.calletra.sharedcore.domain_layer.app_lifecycle_events

class ScreenLifecycleEvent(
    eventType: ScreenLifecycleEventType,

    val screenName: String,
    val screenId: Int,

    val screenObject: Any
): LifecycleEvent(eventType)
