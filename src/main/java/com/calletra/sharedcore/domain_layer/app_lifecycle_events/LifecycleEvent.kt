/*
 * Sealed base of ScreenLifecycleEvent and AppLifecycleEvent, holding their shared event type.
 */
package com.calletra.sharedcore.domain_layer.app_lifecycle_events

sealed class LifecycleEvent(val eventType: LifecycleEventType)
