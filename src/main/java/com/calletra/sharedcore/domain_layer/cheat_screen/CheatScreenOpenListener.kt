/*
 * Counts taps from the global input interceptor. Because init subscribes, the counting starts as
 * soon as a subclass is built, and the subclass only supplies showCheatScreen. Both counters
 * change only inside the event callback.
 */
package com.calletra.sharedcore.domain_layer.cheat_screen

import com.calletra.sharedcore.domain_layer.input_interceptor.R89GlobalInputInterceptor
import com.calletra.sharedcore.domain_layer.input_interceptor.TouchEventType

/**
 * Opens the cheat screen on its gesture: three taps in a row, each made with three fingers.
 */
abstract class CheatScreenOpenListener(interceptor: R89GlobalInputInterceptor) {

    /**
     * The most fingers seen down during the current touch; each first finger down resets it to 1.
     */
    private var fingersInTap = 0
    private var taps = 0

    init {
        interceptor.subscribeToInputEvents { event ->
            when (event.type) {
                TouchEventType.ACTION_DOWN -> fingersInTap = 1
                // The peak is kept, so a tap counts when three fingers were down together at any
                // moment before the lift.
                TouchEventType.ACTION_POINTER_DOWN -> fingersInTap = maxOf(fingersInTap, event.pointerCount)
                TouchEventType.ACTION_UP -> {
                    // A lift after fewer than three fingers resets the streak: taps with 3, then
                    // 2, then 3 fingers leave taps at 1, not 3.
                    taps = if (fingersInTap >= GESTURE_FINGERS) taps + 1 else 0
                    if (taps == GESTURE_TAPS) {
                        // The count is reset before showing, so opening the screen again needs
                        // three new taps.
                        taps = 0
                        showCheatScreen()
                    }
                }
                else -> Unit
            }
        }
    }

    abstract fun showCheatScreen()

    companion object {
        private const val GESTURE_FINGERS = 3
        private const val GESTURE_TAPS = 3
    }
}
