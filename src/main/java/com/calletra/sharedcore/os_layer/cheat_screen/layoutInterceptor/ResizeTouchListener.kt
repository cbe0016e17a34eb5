/*
 * Resizes a floating window by dragging. The down event records the raw pointer position and the
 * window size. Each move adds the drag distance to that recorded size and pushes the new params to
 * the WindowManager.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.layoutInterceptor

import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

class ResizeTouchListener(
    private val params: WindowManager.LayoutParams,
    private val windowManager: WindowManager,
    private val overlayView: View
) : View.OnTouchListener {
    private var startX = 0f
    private var startY = 0f
    private var startWidth = 0
    private var startHeight = 0

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.rawX
                startY = event.rawY
                startWidth = params.width
                startHeight = params.height
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val deltaX = event.rawX - startX
                val deltaY = event.rawY - startY

                // For example, startWidth 400 and a drag of -150 px give 250, which is raised to
                // the 300 minimum. Height is also capped at 2000.
                params.width = (startWidth + deltaX).toInt().coerceAtLeast(300)
                params.height = (startHeight + deltaY).toInt().coerceAtLeast(300).coerceAtMost(2000)
                windowManager.updateViewLayout(overlayView, params)
                return true
            }
        }
        // Other actions, such as ACTION_UP, are not consumed.
        return false
    }
}
