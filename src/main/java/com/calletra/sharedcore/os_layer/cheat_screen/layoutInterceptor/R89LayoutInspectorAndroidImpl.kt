/*
 * Shows a layout hierarchy overlay on resumed activities while the overlay flag is on, driven by
 * lifecycle callbacks subscribed at construction. A resume builds a fresh overlay and attaches it
 * 700 ms later through a main-thread handler. A pause cancels any pending attach and detaches the
 * current overlay. CheatScreenViewAndroidImplActivity is left out of both paths.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.layoutInterceptor

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEventsCallBacks
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.ScreenLifecycleEvent
import com.calletra.sharedcore.domain_layer.cheat_screen.R89LayoutInspector
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenViewAndroidImplActivity

class R89LayoutInspectorAndroidImpl(
    private val appLifecycleTracker: AppLifecycleTracker
): R89LayoutInspector {
    /**
     * This flag is read only when a screen resumes, so toggleOverlay changes what happens at the
     * next resumed activity, not the one on screen.
     */
    private var isOverlayActive = false

    init {
        appLifecycleTracker.subscribe(object : AppLifecycleEventsCallBacks(){
            override fun screenResumed(event: ScreenLifecycleEvent) {
                super.screenResumed(event)
                // The as? cast yields null for screen objects that are not activities, so those
                // screens are skipped.
                val screenObject = event.screenObject as? Activity
                if (isOverlayActive && screenObject != null && screenObject !is CheatScreenViewAndroidImplActivity) {
                    createLayoutInspectorOverlay(screenObject)
                }
            }

            override fun screenPaused(event: ScreenLifecycleEvent) {
                super.screenPaused(event)
                val screenObject = event.screenObject as? Activity
                if (screenObject != null && screenObject !is CheatScreenViewAndroidImplActivity) {
                    removeOverlay()
                }
            }
        })
    }

    private var overlayView: OverlayView? = null
    private var mainHandler: Handler = Handler(Looper.getMainLooper())

    private fun createLayoutInspectorOverlay(activity: Activity) {
        // Dismiss existing overlay if present
        removeOverlay()

        // Create overlay for the activity
        overlayView = OverlayView(activity)

        // Attach to the window after a delay
        mainHandler.postDelayed({
            overlayView?.attachToWindow()
        }, 700) // 700ms delay before attaching

        // Add the layout hierarchy view to the overlay

        val hierarchyView = LayoutHierarchyView(activity)
        overlayView?.addView(hierarchyView)
    }

    override fun toggleOverlay(enabled: Boolean) {
        isOverlayActive = enabled
    }

    private fun removeOverlay() {
        // Clearing every pending message on this handler also drops a delayed attach that a resume
        // queued and that has not fired yet.
        mainHandler.removeCallbacksAndMessages(null)
        overlayView?.detachFromWindow()
    }

    companion object {
        private const val TAG = "LayoutInspector"
    }
}
