/*
 * The six screen lifecycle stages, as LifecycleEventType values, that a ScreenLifecycleEvent can
 * carry.
 */
package com.calletra.sharedcore.domain_layer.app_lifecycle_events

enum class ScreenLifecycleEventType: LifecycleEventType { CREATED, STARTED, RESUMED, PAUSED, STOPPED, DESTROYED }
