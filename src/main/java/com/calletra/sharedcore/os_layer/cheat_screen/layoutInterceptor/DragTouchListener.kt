/*
 * Works only on the layout params passed in: it writes the new x and y into them and pushes them
 * to the window manager for the overlay view.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.layoutInterceptor

import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

/**
 * Moves the overlay window by dragging; the new position is the position at touch-down plus the
 * finger offset.
 */
class DragTouchListener(
    private val params: WindowManager.LayoutParams,
    private val windowManager: WindowManager,
    private val overlayView: View
) : View.OnTouchListener {
    private var startX = 0f
    private var startY = 0f
    private var startParamsX = 0
    private var startParamsY = 0

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            // Returning true claims the gesture, so the move events that follow reach this
            // listener.
            MotionEvent.ACTION_DOWN -> {
                startX = event.rawX
                startY = event.rawY
                startParamsX = params.x
                startParamsY = params.y
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                // Raw screen coordinates are used because the view moves under the finger. For
                // example, a touch-down at rawX 100 with params.x 40, followed by a move to rawX
                // 130, gives params.x 70.
                params.x = startParamsX + (event.rawX - startX).toInt()
                params.y = startParamsY + (event.rawY - startY).toInt()
                windowManager.updateViewLayout(overlayView, params)
                return true
            }
        }
        return false
    }
}
