package com.calletra.sharedcore.domain_layer.models.frequency_cap

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding requires all three fields.
 */
@Serializable
data class FrequencyCapData(
    /**
     * Sets if the frequency cap feature is enabled.
     * **/
    val isCapped: Boolean,
    val adAmountPerTimeSlot: Int,
    val timeSlotSize: Long
)
