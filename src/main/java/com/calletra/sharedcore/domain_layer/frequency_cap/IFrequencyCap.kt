package com.calletra.sharedcore.domain_layer.frequency_cap

interface IFrequencyCap {
    /** Counts one more ad in the current time slot; false when the cap is already reached. */
    fun tryIncreaseCounter(): Boolean
}
