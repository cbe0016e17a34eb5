/*
 * Serializable screen event: a non-null to marks a transition and a non-null buttonTag marks a
 * button press, and both can hold.
 */
package com.calletra.sharedcore.domain_layer.models.single_tag

import kotlinx.serialization.Serializable

@Serializable
data class ScreenEventData(
    val to: String?,
    val buttonTag: String?,
) {
    fun isTransitionEvent(): Boolean = to != null

    /**
     * A null to never matches.
     */
    fun isTransitionTo(toName: String): Boolean {
        return isTransitionEvent() && to == toName
    }

    fun isButtonEvent(): Boolean = buttonTag != null
}
