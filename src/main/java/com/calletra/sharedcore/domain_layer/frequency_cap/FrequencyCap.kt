/*
 * Uses a fixed window that opens at the first call after the previous window ended, not a sliding
 * one. The state belongs to each instance, and every format built by DependencyProviderAndroidImpl
 * gets its own.
 */
package com.calletra.sharedcore.domain_layer.frequency_cap

import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory
import com.calletra.sharedcore.domain_layer.models.frequency_cap.FrequencyCapData

/** Allows [FrequencyCapData.adAmountPerTimeSlot] ads per [FrequencyCapData.timeSlotSize] milliseconds. */
internal class FrequencyCap(
    private val frequencyCapData: FrequencyCapData?,
    private val dateFactory: R89DateFactory
) : IFrequencyCap {
    private var slotStart = 0L
    private var counter = 0

    override fun tryIncreaseCounter(): Boolean {
        if (frequencyCapData == null || !frequencyCapData.isCapped) return true
        val now = dateFactory.now().toEpochMilliseconds()
        // With a 60000 ms slot and 2 ads, calls at 0 s and 10 s pass and a call at 20 s is
        // refused; a call at 61 s opens a new slot and passes.
        if (now - slotStart >= frequencyCapData.timeSlotSize) {
            slotStart = now
            counter = 0
        }
        if (counter >= frequencyCapData.adAmountPerTimeSlot) return false
        counter++
        return true
    }
}
