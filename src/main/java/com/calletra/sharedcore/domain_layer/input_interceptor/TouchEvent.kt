/*
 * Carries a touch event's type and pointer count as delivered to interceptor listeners.
 */
package com.calletra.sharedcore.domain_layer.input_interceptor

data class TouchEvent(
    val type: TouchEventType,
    val pointerCount: Int
)
