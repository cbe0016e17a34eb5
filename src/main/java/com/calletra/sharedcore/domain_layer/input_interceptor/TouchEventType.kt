/*
 * Lists the touch actions a TouchEvent can report, from press to cancel.
 */
package com.calletra.sharedcore.domain_layer.input_interceptor

enum class TouchEventType {
    ACTION_DOWN,
    ACTION_UP,
    ACTION_POINTER_DOWN,
    ACTION_POINTER_UP,
    ACTION_CANCEL
}
