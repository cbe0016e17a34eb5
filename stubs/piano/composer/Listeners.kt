// Stand-in for the paywall SDK's Composer listeners: one per event type the app listens to.
package io.piano.android.composer.listeners

import io.piano.android.composer.model.Event
import io.piano.android.composer.model.events.Meter
import io.piano.android.composer.model.events.NonSite
import io.piano.android.composer.model.events.ShowForm
import io.piano.android.composer.model.events.ShowLogin
import io.piano.android.composer.model.events.ShowTemplate
import io.piano.android.composer.model.events.UserSegment

interface EventTypeListener<T> {
    fun onExecuted(event: Event<T>)
    fun canProcess(event: Event<*>): Boolean
}

fun interface ShowTemplateListener : EventTypeListener<ShowTemplate> {
    override fun canProcess(event: Event<*>) = event.eventData is ShowTemplate
}

fun interface ShowFormListener : EventTypeListener<ShowForm> {
    override fun canProcess(event: Event<*>) = event.eventData is ShowForm
}

fun interface ShowLoginListener : EventTypeListener<ShowLogin> {
    override fun canProcess(event: Event<*>) = event.eventData is ShowLogin
}

fun interface UserSegmentListener : EventTypeListener<UserSegment> {
    override fun canProcess(event: Event<*>) = event.eventData is UserSegment
}

fun interface MeterListener : EventTypeListener<Meter> {
    override fun canProcess(event: Event<*>) = event.eventData is Meter
}

fun interface NonSiteListener : EventTypeListener<NonSite> {
    override fun canProcess(event: Event<*>) = event.eventData is NonSite
}
