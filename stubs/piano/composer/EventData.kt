// Stand-in for the paywall SDK's Composer event data, one class per event type the app listens to.
package io.piano.android.composer.model.events

data class ShowTemplate(val url: String?, val showCloseButton: Boolean)

data class ShowForm(val formName: String)

object ShowLogin

data class UserSegment(val state: Boolean)

data class Meter(val meterName: String, val views: Int, val maxViews: Int)

object NonSite
