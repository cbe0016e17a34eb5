/*
 * Groups a site identifier, an Android widget identifier and a C1xConfiguration into one immutable
 * value.
 */
package com.velmelor.app.data.model

data class PianoConfig(
    val siteId: String,
    val androidWidgetId: String,
    val c1xConfiguration: C1xConfiguration
)
