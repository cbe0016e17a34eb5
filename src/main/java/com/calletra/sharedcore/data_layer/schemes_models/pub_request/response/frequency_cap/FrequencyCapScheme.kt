/*
 * Serializable frequency-cap settings: a capped flag, an ad amount per time slot, and the slot
 * size; none is nullable.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.frequency_cap

import kotlinx.serialization.Serializable

@Serializable
data class FrequencyCapScheme(
    val isCapped: Boolean,
    val adAmountPerTimeSlot: Int,
    val timeSlotSize: Long,
)
