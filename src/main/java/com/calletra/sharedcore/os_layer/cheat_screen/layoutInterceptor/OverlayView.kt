/*
 * Floating translucent panel added as its own window through WindowManager. Construction sizes it
 * from the shorter screen side and sets 0.8 alpha. attachToWindow adds it as a non-focusable panel
 * window at the top-left and wires drag and resize touch listeners that share one set of window
 * params. detachFromWindow empties it and removes it from the window manager.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.layoutInterceptor

import android.content.Context
import android.graphics.PixelFormat
import android.util.AttributeSet
import android.view.Gravity
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import com.calletra.sharedcore.R

import kotlin.math.min

class OverlayView : FrameLayout {

    constructor(context: Context) : super(context) {
        onCreate(context, null, 0)
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        onCreate(context, attributeSet, 0)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        onCreate(context, attributeSet, defStyle)
    }

    private fun onCreate(context: Context, attributeSet: AttributeSet?, defStyle: Int) {
        defineOverlaySize(context)
    }

    /**
     * Example: a 1080 x 2340 screen gives amount 1080, so the frame params are 972 wide and 1080
     * high.
     */
    private fun defineOverlaySize(context: Context) {
        val amount = min(
            context.resources.displayMetrics.widthPixels,
            context.resources.displayMetrics.heightPixels
        )

        layoutParams = LayoutParams(
            (amount * 0.9).toInt(),
            amount
        )
        alpha = 0.8f
    }

    fun attachToWindow() {
        // Fixed 700 x 900 px window; FLAG_NOT_FOCUSABLE leaves key input to the window behind it.
        val layoutParams = WindowManager.LayoutParams(
            700,
            900,
            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )

        layoutParams.gravity = Gravity.TOP or Gravity.START
        layoutParams.x = 40
        layoutParams.y = 40

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.addView(this, layoutParams)

        // Both listeners receive this same params object and window manager.
        this.setOnTouchListener(
            DragTouchListener(
                layoutParams,
                windowManager,
                this
            )
        )

        // The !! throws if the panel has no child with this id, so content holding it must be
        // added before this call.
        findViewById<ImageView>(R.id.resizeBttn)!!.setOnTouchListener(
            ResizeTouchListener(
                layoutParams,
                windowManager,
                this
            )
        )
    }

    fun detachFromWindow() {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        removeAllViews()
        // Parent is non-null only while the view is in a window, so removal is skipped when it was
        // never added or is already gone.
        if (parent != null) {
            windowManager.removeView(this)
        }
    }
}
