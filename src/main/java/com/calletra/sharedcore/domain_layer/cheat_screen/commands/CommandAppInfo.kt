/*
 * Keeps the overlay flag in memory, starting off. setAppInfoOverlayEnabled is its only setter and
 * passes each value on to the inspector, which keeps the two in step.
 */
package com.calletra.sharedcore.domain_layer.cheat_screen.commands

import com.calletra.sharedcore.domain_layer.cheat_screen.R89LayoutInspector

/** Switches the layout inspector's overlay on the app's screens. */
abstract class CommandAppInfo(private val r89LayoutInspector: R89LayoutInspector) : CheatScreenCommand {

    private var appInfoOverlayEnabled = false

    fun isAppInfoOverlayEnabled(): Boolean = appInfoOverlayEnabled

    fun setAppInfoOverlayEnabled(enabled: Boolean) {
        appInfoOverlayEnabled = enabled
        r89LayoutInspector.toggleOverlay(enabled)
    }
}
