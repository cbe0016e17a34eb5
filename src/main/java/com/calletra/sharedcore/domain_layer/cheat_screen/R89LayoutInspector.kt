package com.calletra.sharedcore.domain_layer.cheat_screen

/** Shows the app's view hierarchy over its screens while enabled. */
interface R89LayoutInspector {
    fun toggleOverlay(enabled: Boolean)
}
