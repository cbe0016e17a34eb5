/*
 * Event for an app-wide lifecycle change, carrying only an AppLifecycleEventType.
 */
package com.calletra.sharedcore.domain_layer.app_lifecycle_events

class AppLifecycleEvent(
    eventType: AppLifecycleEventType
): LifecycleEvent(eventType)
