/*
 * Watches every touch on each started Activity window and forwards a simplified form to the
 * interceptor's listeners. When a screen starts, onScreenStarted replaces the window's
 * Window.Callback with an InputInterceptor that wraps the previous callback. Each dispatched touch
 * is copied and posted to the main looper, where it passes through convertOsToDomainTouchEvent and
 * then notifyListeners. The original event goes straight on to the wrapped callback, so the app's
 * own handling is unchanged. All other callback methods delegate without changes.
 */
package com.calletra.sharedcore.os_layer.input_interceptor

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.ScreenLifecycleEvent
import com.calletra.sharedcore.domain_layer.input_interceptor.R89GlobalInputInterceptor
import com.calletra.sharedcore.domain_layer.input_interceptor.TouchEvent
import com.calletra.sharedcore.domain_layer.input_interceptor.TouchEventType

class R89GlobalInputInterceptorAndroidImpl(
    appLifecycleTracker: AppLifecycleTracker,
) : R89GlobalInputInterceptor(appLifecycleTracker) {

    override fun onScreenStarted(event: ScreenLifecycleEvent) {
        // Assumes the screen object is an Activity; any other type makes this cast throw
        // ClassCastException.
        val activity = event.screenObject as Activity
        val originalCallback = activity.window.callback
        // A screen started again keeps its interceptor, so each touch is reported once
        if (originalCallback is InputInterceptor) return
        // Wrap the window callback so touch events can be observed before normal dispatch
        activity.window.callback =
            InputInterceptor(originalCallback) { osTouchEvent ->
                convertOsToDomainTouchEvent(osTouchEvent)?.let { notifyListeners(it) }
            }
    }

    /**
     * Maps masked actions to the domain type. Other actions, such as ACTION_MOVE, return null and
     * never reach listeners, so only finger-down, finger-up and cancel transitions are reported.
     */
    private fun convertOsToDomainTouchEvent(osTouchEvent: MotionEvent): TouchEvent? =
        when (osTouchEvent.actionMasked) {
            // The count is fixed at 1 for the first finger down and 0 for the last finger up. The
            // pointer variants below take it from pointerCount instead.
            MotionEvent.ACTION_DOWN -> TouchEvent(TouchEventType.ACTION_DOWN, 1)
            MotionEvent.ACTION_POINTER_DOWN ->
                TouchEvent(TouchEventType.ACTION_POINTER_DOWN, osTouchEvent.pointerCount)

            MotionEvent.ACTION_UP -> TouchEvent(TouchEventType.ACTION_UP, 0)
            // For ACTION_POINTER_UP, pointerCount still includes the finger being lifted: with two
            // fingers down, lifting one reports 2, and lifting the last then reports ACTION_UP
            // with 0.
            MotionEvent.ACTION_POINTER_UP ->
                TouchEvent(TouchEventType.ACTION_POINTER_UP, osTouchEvent.pointerCount)

            // A cancel can arrive while several pointers are still down, so the event's own count
            // is passed through.
            MotionEvent.ACTION_CANCEL -> TouchEvent(TouchEventType.ACTION_CANCEL, osTouchEvent.pointerCount)
            else -> null
        }

    /**
     * Wraps the window's existing callback and adds behavior only in dispatchTouchEvent. Every
     * override returns whatever the wrapped callback returns, so the app still decides which
     * events are consumed.
     */
    inner class InputInterceptor(
        private val originalCallback: Window.Callback,
        private val interceptTouchEvent: (MotionEvent) -> Unit,
    ) : Window.Callback {
        /**
         * Bound to the main looper, so listeners run on the UI thread after the current dispatch
         * finishes rather than during it.
         */
        private val uiHandler = Handler(Looper.getMainLooper())

        override fun dispatchTouchEvent(osTouchEvent: MotionEvent): Boolean {
            // A copy: the system recycles the event once it is dispatched
            val touchEvent = MotionEvent.obtain(osTouchEvent)
            // Listeners therefore see each touch slightly after the view hierarchy has handled it.
            // The copy is recycled only after the listener call returns, so it must not be kept
            // beyond that call.
            uiHandler.post {
                interceptTouchEvent.invoke(touchEvent)
                touchEvent.recycle()
            }
            // Interception never delays or alters dispatch to the app, and this return value tells
            // the system whether the touch was consumed.
            return originalCallback.dispatchTouchEvent(osTouchEvent)
        }

        /**
         * Generic motion, key, shortcut and trackball input pass straight through without
         * notifying any listener.
         */
        override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean =
            originalCallback.dispatchGenericMotionEvent(event)

        override fun dispatchKeyEvent(event: KeyEvent?): Boolean = originalCallback.dispatchKeyEvent(event)

        override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean =
            originalCallback.dispatchKeyShortcutEvent(event)

        override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean =
            originalCallback.dispatchPopulateAccessibilityEvent(
                event,
            )

        override fun dispatchTrackballEvent(event: MotionEvent?): Boolean =
            originalCallback.dispatchTrackballEvent(event)

        override fun onActionModeFinished(mode: ActionMode?) {
            originalCallback.onActionModeFinished(mode)
        }

        override fun onActionModeStarted(mode: ActionMode?) {
            originalCallback.onActionModeStarted(mode)
        }

        override fun onAttachedToWindow() {
            originalCallback.onAttachedToWindow()
        }

        override fun onContentChanged() {
            originalCallback.onContentChanged()
        }

        override fun onCreatePanelMenu(
            featureId: Int,
            menu: Menu,
        ): Boolean = originalCallback.onCreatePanelMenu(featureId, menu)

        override fun onCreatePanelView(featureId: Int): View? =
            originalCallback.onCreatePanelView(featureId)

        override fun onDetachedFromWindow() {
            originalCallback.onDetachedFromWindow()
        }

        override fun onMenuItemSelected(
            featureId: Int,
            item: MenuItem,
        ): Boolean = originalCallback.onMenuItemSelected(featureId, item)

        override fun onMenuOpened(
            featureId: Int,
            menu: Menu,
        ): Boolean = originalCallback.onMenuOpened(featureId, menu)

        override fun onPanelClosed(
            featureId: Int,
            menu: Menu,
        ) {
            originalCallback.onPanelClosed(featureId, menu)
        }

        override fun onPreparePanel(
            featureId: Int,
            v: View?,
            menu: Menu,
        ): Boolean = originalCallback.onPreparePanel(featureId, v, menu)

        override fun onSearchRequested(): Boolean = originalCallback.onSearchRequested()

        override fun onSearchRequested(searchEvent: SearchEvent?): Boolean =
            originalCallback.onSearchRequested(
                searchEvent,
            )

        override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) {
            originalCallback.onWindowAttributesChanged(attrs)
        }

        override fun onWindowFocusChanged(hasFocus: Boolean) {
            originalCallback.onWindowFocusChanged(hasFocus)
        }

        override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? =
            originalCallback.onWindowStartingActionMode(
                callback,
            )

        override fun onWindowStartingActionMode(
            callback: ActionMode.Callback?,
            type: Int,
        ): ActionMode? = originalCallback.onWindowStartingActionMode(callback, type)
    }
}
