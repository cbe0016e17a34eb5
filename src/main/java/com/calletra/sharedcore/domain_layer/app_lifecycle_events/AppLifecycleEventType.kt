/*
 * The four app-wide lifecycle stages, as LifecycleEventType values, that an AppLifecycleEvent can
 * carry.
 */
package com.calletra.sharedcore.domain_layer.app_lifecycle_events

enum class AppLifecycleEventType: LifecycleEventType { BORN, FOREGROUND, BACKGROUND, KILLED }
